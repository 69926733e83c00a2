/*
 * Loads numbered resources from the classpath root and keeps each kind in its own RefCountMap.
 * Every load method first asks its cache with retain and returns a non-null hit as is. Otherwise
 * most loaders treat id 0 as an empty default object. For other ids they build a path such as
 * /12.gld, read the whole file into the shared resourceData buffer through readResource, parse it
 * into a new object and put it in the cache. loadImage goes through Image.createImage instead.
 * Each release method hands the id back to the matching cache.
 */
package app.data.parse;

import app.scene.node.RefCountMap;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
	/**
	 * A leading slash makes Class.getResourceAsStream resolve paths from the classpath root rather
	 * than from this class's package.
	 */
	private static String basePath = "/";
	private static RefCountMap imageCache = new RefCountMap(5, 5);
	private static RefCountMap mapCache = new RefCountMap(5, 5);
	private static RefCountMap levelCache = new RefCountMap(5, 5);
	private static RefCountMap spriteCache = new RefCountMap(5, 5);
	private static RefCountMap scriptCache = new RefCountMap(5, 5);
	private static RefCountMap objectCache = new RefCountMap(5, 5);
	private static RefCountMap animCache = new RefCountMap(5, 5);
	private static RefCountMap tileInfoCache = new RefCountMap(5, 5);
	private static RefCountMap controlCache = new RefCountMap(5, 5);
	private static RefCountMap frameCache = new RefCountMap(5, 5);
	private static RefCountMap mapInfoCache = new RefCountMap(5, 5);
	private static Class owner = null;
	/**
	 * Shared by every loader: readResource replaces it on each call, so each loader must finish
	 * parsing it before any later read overwrites it.
	 */
	private static byte[] resourceData = new byte[1];

	/**
	 * Only requests a collection through System.gc() and touches no cache.
	 */
	public static void collectGarbage()
	{
		System.gc();
	}

	/**
	 * Returns -1 when the resource is absent or its read fails, otherwise the count from one read
	 * call into a buffer sized by available().
	 */
	private static int readResource(String resPath)
	{
		int read = 0;
		InputStream is = null;
		if (owner == null) {
			// The Class is resolved once, lazily, and serves only as the handle for
			// getResourceAsStream.
			owner = new ResourceLoader().getClass();
		}
		// A missing resource leaves resourceData holding the previous file. Every caller checks
		// for -1 and returns null without parsing.
		if ((is = owner.getResourceAsStream(resPath)) == null)
		{
			return -1;
		}
		try
		{
			int length = is.available();
			// Dropping the old buffer and running System.gc() before allocating lets the previous
			// file's memory be reclaimed first, so two buffers are not held at once.
			if (resourceData != null)
			{
				resourceData = null;
				System.gc();
			}
			resourceData = new byte[length];
			// Callers test only this count's sign and then parse the whole buffer, whose length is
			// what available() reported.
			read = is.read(resourceData);
			is.close();
			is = null;
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			return -1;
		}
		return read;
	}

	public static Image loadImage(int id, int duration)
	{
		Object cachedObject;
		if ((cachedObject = imageCache.retain(id, 1)) != null)
		{
			return (Image) cachedObject;
		}
		Image img = null;
		try
		{
			// Id 7 loads /7.png. If createImage throws, the trace is printed, nothing is cached
			// and null is returned.
			img = Image.createImage(basePath + Integer.toString(id) + ".png");
			imageCache.put(id, img, 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return img;
	}

	/**
	 * Hands the id back to imageCache, the cache whose retain and put calls loadImage made.
	 */
	public static void releaseImage(int id)
	{
		imageCache.release(id);
	}

	public static TileMap loadMap(int key, int duration)
	{
		Object cachedObject;
		if ((cachedObject = mapCache.retain(key, 1)) != null)
		{
			return (TileMap) cachedObject;
		}
		// Id 0 reads no file: it caches and returns an object with default fields. The other
		// loaders do the same, except loadSheet.
		if (key == 0)
		{
			TileMap newHandler = new TileMap();
			mapCache.put(key, newHandler, 1);
			return newHandler;
		}
		String resourcePath = basePath + Integer.toString(key) + ".gld";
		if (readResource(resourcePath) < 0)
		{
			return null;
		}
		TileMap readerHandler = new TileMap();
		// mapId is set before parse, which fills the remaining fields from the buffer.
		readerHandler.mapId = key;
		readerHandler.parse(resourceData);
		mapCache.put(key, readerHandler, 1);
		return readerHandler;
	}

	public static void releaseMap(int id)
	{
		mapCache.release(id);
	}

	public static LevelData loadLevel(int key, int duration)
	{
		Object cachedObject;
		if ((cachedObject = levelCache.retain(key, 1)) != null)
		{
			return (LevelData) cachedObject;
		}
		if (key == 0)
		{
			LevelData actorContent = new LevelData();
			levelCache.put(key, actorContent, 1);
			return actorContent;
		}
		// Id 3 reads /3.gmd, and LevelData.parse then walks the buffer from its first byte.
		String resourcePath = basePath + Integer.toString(key) + ".gmd";
		if (readResource(resourcePath) < 0)
		{
			return null;
		}
		LevelData newContent = new LevelData();
		newContent.levelIndex = key;
		newContent.parse(resourceData);
		levelCache.put(key, newContent, 1);
		return newContent;
	}

	public static void releaseLevel(int id)
	{
		levelCache.release(id);
	}

	public static SpriteInfo loadSprite(int key, int duration)
	{
		Object spriteObject;
		if ((spriteObject = spriteCache.retain(key, 1)) != null)
		{
			return (SpriteInfo) spriteObject;
		}
		if (key == 0)
		{
			SpriteInfo spriteInfo = new SpriteInfo();
			spriteCache.put(key, spriteInfo, 1);
			return spriteInfo;
		}
		String path = basePath + Integer.toString(key) + ".sid";
		if (readResource(path) < 0)
		{
			return null;
		}
		SpriteInfo info = new SpriteInfo();
		info.spriteIndex = key;
		byte[] data = resourceData;
		// Fixed big-endian layout: bytes 0-1 originX, 2-3 originY, 4 screenType, 5 speed, 6-9
		// sheetId. A file under 10 bytes throws ArrayIndexOutOfBoundsException.
		info.originX = (short) ((data[0] << 8 & 0xFF00) | (data[1] & 0xFF));
		info.originY = (short) ((data[2] << 8 & 0xFF00) | (data[3] & 0xFF));
		info.screenType = data[4];
		info.speed = data[5];
		info.sheetId = ((data[6] << 24) | ((data[7] << 16) & 0xFF0000) | ((data[8] << 8) & 0xFF00) | (data[9] & 0xFF));
		spriteCache.put(key, info, 1);
		return info;
	}

	public static void releaseSprite(int src)
	{
		spriteCache.release(src);
	}

	/**
	 * Unlike the other loaders it has no id 0 default, so id 0 reads /0.scd like any other id.
	 */
	public static SpriteSheetHeader loadSheet(int resourcePath, int type)
	{
		Object scriptObject;
		if ((scriptObject = scriptCache.retain(resourcePath, 1)) != null)
		{
			return (SpriteSheetHeader) scriptObject;
		}
		String path = basePath + Integer.toString(resourcePath) + ".scd";
		if (readResource(path) < 0)
		{
			return null;
		}
		SpriteSheetHeader header = new SpriteSheetHeader();
		header.resourceId = resourcePath;
		header.parse(resourceData);
		scriptCache.put(resourcePath, header, 1);
		return header;
	}

	public static void releaseSheet(int key)
	{
		scriptCache.release(key);
	}

	public static ObjectInfo loadObject(int key, int fillType)
	{
		Object objectInfo;
		// Here fillType is passed as the count to retain and put, where the other loaders pass 1.
		if ((objectInfo = objectCache.retain(key, fillType)) != null)
		{
			return (ObjectInfo) objectInfo;
		}
		if (key == 0)
		{
			ObjectInfo info = new ObjectInfo();
			objectCache.put(key, info, fillType);
			return info;
		}
		String path = basePath + Integer.toString(key) + ".aid";
		if (readResource(path) < 0)
		{
			return null;
		}
		ObjectInfo info = new ObjectInfo();
		info.objectIndex = key;
		byte[] data = resourceData;
		// Bytes 0-1 hold type and bytes 2-13 hold three big-endian ints. With the later read at
		// 18-21, the file must be at least 22 bytes.
		info.type = (short) ((data[0] << 8 & 0xFF00) | (data[1] & 0xFF));
		info.parentId = ((data[2] << 24) | ((data[3] << 16) & 0xFF0000) | ((data[4] << 8) & 0xFF00) | (data[5] & 0xFF));
		info.placementId = ((data[6] << 24) | ((data[7] << 16) & 0xFF0000) | ((data[8] << 8) & 0xFF00) | (data[9] & 0xFF));
		info.pixelDataId = ((data[10] << 24) | ((data[11] << 16) & 0xFF0000) | ((data[12] << 8) & 0xFF00) | (data[13] & 0xFF));
		// animationId comes from bytes 18 to 21; bytes 14 to 17 are not read.
		info.animationId = ((data[18] << 24) | ((data[19] << 16) & 0xFF0000) | ((data[20] << 8) & 0xFF00) | (data[21] & 0xFF));
		objectCache.put(key, info, fillType);
		return info;
	}

	public static void releaseObject(int objectId)
	{
		objectCache.release(objectId);
	}

	public static AnimationTable loadAnim(int id, int type)
	{
		Object animation2;
		if ((animation2 = animCache.retain(id, 1)) != null)
		{
			return (AnimationTable) animation2;
		}
		if (id == 0)
		{
			AnimationTable header = new AnimationTable();
			animCache.put(id, header, 1);
			return header;
		}
		// Animation tables come from .akd files and are kept in animCache.
		String resourcePath2 = basePath + Integer.toString(id) + ".akd";
		if (readResource(resourcePath2) < 0)
		{
			return null;
		}
		AnimationTable newHeader = new AnimationTable();
		newHeader.resourceId = id;
		newHeader.parse(resourceData);
		animCache.put(id, newHeader, 1);
		return newHeader;
	}

	public static void releaseAnim(int key)
	{
		animCache.release(key);
	}

	public static TileInfo loadTileInfo(int key, int duration)
	{
		Object cachedObject;
		if ((cachedObject = tileInfoCache.retain(key, 1)) != null)
		{
			return (TileInfo) cachedObject;
		}
		if (key == 0)
		{
			TileInfo info = new TileInfo();
			tileInfoCache.put(key, info, 1);
			return info;
		}
		String tilePath = basePath + Integer.toString(key) + ".aad";
		if (readResource(tilePath) < 0)
		{
			return null;
		}
		// Fixed layout: byte 0 is flags, then x, y and z follow as big-endian shorts in bytes 1-6.
		TileInfo tileInfo = new TileInfo();
		tileInfo.infoId = key;
		byte[] data = resourceData;
		tileInfo.flags = data[0];
		// Adding the masked high byte to the low byte equals OR-ing them, because they share no
		// bits: bytes 01 2C give 300.
		tileInfo.x = (short) ((data[1] << 8 & 0xFF00) + (data[2] & 0xFF));
		tileInfo.y = (short) ((data[3] << 8 & 0xFF00) + (data[4] & 0xFF));
		tileInfo.z = (short) ((data[5] << 8 & 0xFF00) + (data[6] & 0xFF));
		tileInfoCache.put(key, tileInfo, 1);
		return tileInfo;
	}

	public static void releaseTileInfo(int propertyPage)
	{
		tileInfoCache.release(propertyPage);
	}

	public static PixelDecoder loadPixels(int key, int flags)
	{
		Object cachedObject;
		if ((cachedObject = controlCache.retain(key, 1)) != null)
		{
			return (PixelDecoder) cachedObject;
		}
		if (key == 0)
		{
			PixelDecoder actorObject = new PixelDecoder();
			controlCache.put(key, actorObject, 1);
			return actorObject;
		}
		String path2 = basePath + Integer.toString(key) + ".acd";
		if (readResource(path2) < 0)
		{
			return null;
		}
		PixelDecoder newObj = new PixelDecoder();
		newObj.resourceId = key;
		newObj.parse(resourceData);
		controlCache.put(key, newObj, 1);
		return newObj;
	}

	public static void releasePixels(int id)
	{
		controlCache.release(id);
	}

	/**
	 * Terrain resources are .mcd files decoded as AnimationData and kept in frameCache, so
	 * releaseTerrain must get the same id.
	 */
	public static AnimationData loadTerrain(int idx, int mode)
	{
		Object cachedObject;
		if ((cachedObject = frameCache.retain(idx, 1)) != null)
		{
			return (AnimationData) cachedObject;
		}
		if (idx == 0)
		{
			AnimationData actorContent = new AnimationData();
			frameCache.put(idx, actorContent, 1);
			return actorContent;
		}
		String resourcePath = basePath + Integer.toString(idx) + ".mcd";
		if (readResource(resourcePath) < 0)
		{
			return null;
		}
		AnimationData newContent = new AnimationData();
		newContent.animationId = idx;
		newContent.parse(resourceData);
		frameCache.put(idx, newContent, 1);
		return newContent;
	}

	public static void releaseTerrain(int key)
	{
		frameCache.release(key);
	}

	/**
	 * Waypoint resources are .mad files decoded as FrameTable and kept in mapInfoCache.
	 * releaseWaypoints is the matching release.
	 */
	public static FrameTable loadWaypoints(int idx, int mode)
	{
		Object cachedObject = null;
		if ((cachedObject = mapInfoCache.retain(idx, 1)) != null)
		{
			return (FrameTable) cachedObject;
		}
		if (idx == 0)
		{
			FrameTable newInfo = new FrameTable();
			mapInfoCache.put(idx, newInfo, 1);
			return newInfo;
		}
		String infoPath = basePath + Integer.toString(idx) + ".mad";
		if (readResource(infoPath) < 0)
		{
			return null;
		}
		FrameTable info = new FrameTable();
		info.resourceId = idx;
		info.parse(resourceData);
		mapInfoCache.put(idx, info, 1);
		return info;
	}

	public static void releaseWaypoints(int index)
	{
		mapInfoCache.release(index);
	}
}
