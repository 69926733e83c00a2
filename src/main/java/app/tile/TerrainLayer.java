/*
 * Answers ground queries for moving entities in one of two modes chosen at construction; mode 0
 * does nothing. Mode 1 reads a grid of tile codes and hands the code under an entity's next
 * position to the entity. Mode 2 reads a height profile of (x, y) points, looks up the ground
 * height under the entity's next x and sets the entity's acceleration to the step it may take.
 * load must run before any query. wrapWidth and listener are static and shared by every layer.
 */
package app.tile;

import app.data.parse.AnimationData;
import app.data.parse.ResourceLoader;
import app.debug.DebugOverlay;
import app.entity.MovingEntity;
import app.screen.Screen;

public final class TerrainLayer
{

    private int mode = 0;

    private AnimationData data = null;
    private static int wrapWidth = 0;
    private int columns = 0;
    private int rows = 0;
    private int pixelHeight = 0;
    private int pixelWidth = 0;
    private static Screen listener;
    
    private short[][] heights = null;
    private int wrapMask = 0;
    private int tolerance = 5;

    public static TerrainLayer instance;

    public TerrainLayer()
    {
    }

    public TerrainLayer(int mode)
    {
        this.mode = mode;
    }
    
    public final void load( int resourceId )
    {
        if ( mode == 1 )
        {
            data = ResourceLoader.loadTerrain( resourceId, 1 );
            
            columns = data.frames.length;
            rows = data.frames[0].length;
            pixelWidth = columns << 4;
            pixelHeight = rows << 4;
        }
        else if ( mode == 2 )
        {
            data = ResourceLoader.loadTerrain( resourceId, 1 );

            heights = data.segments;
            // wrap() folds positions into [0, wrapWidth). A columnCount of 4 gives wrapWidth 128
            // and wrapMask 127.
            wrapWidth = data.columnCount << 5;
            wrapMask = wrapWidth - 1;
        }
    }

    /**
     * Reads data, so it must follow a load; calling it again afterwards throws
     * NullPointerException.
     */
    public final void unload()
    {
        ResourceLoader.releaseTerrain( data.animationId );
        data = null;

        if ( mode == 2 )
            heights = null;
    }

    /**
     * With 8 columns, pixelWidth is 128, so z = 0 gives a step of (0 + 127) >> 5 = 3 and row 8 - 3
     * - 1 = 4. There is no range check here, so positions must lie on the map.
     */
    public final int tileAt(int x, int z)
    {
        if ( mode == 1 )
        {
            // >> 11 drops the fixed-point fraction
            int horizontalStep = (z >> 11) + pixelWidth - 1 >> 5; 
            int verticalStep = (x >> 11) + pixelHeight - 1 >> 5;
            int row = columns - horizontalStep - 1;
            
            return data.frames[row][verticalStep];
        }
        return 0;
    }

    public final void applyCollision(MovingEntity entity)
    {
        if (mode == 1)
        {
            int horizontalStep = (entity.position.z + entity.velocity.z >> 11) + pixelWidth - 1 >> 5;
            int verticalStep = (entity.position.x + entity.velocity.x >> 11) + pixelHeight - 1 >> 5;
            int row = columns - horizontalStep - 1;

            // Outside the grid the entity gets no action, and a debug line with its kind and
            // objectId is added to the overlay instead.
            if (row >= 0 && row < columns && verticalStep >= 0 && verticalStep < rows)
            {
                entity.handleAction( (int)data.frames[row][verticalStep] );
                return;
            }
            String s = new StringBuffer().append("\ufffd\u0733\ufffd\ufffd\u28fa").append(String.valueOf(entity.kind)).append(" : ").append(String.valueOf(entity.objectId)).toString();
            DebugOverlay.instance.appendText(s);
        }
        else if (mode == 2)
        {
            // With no listener set the entity moves freely: acceleration simply copies velocity.
            if (listener == null)
            {
                entity.acceleration.x = entity.velocity.x;
                entity.acceleration.y = entity.velocity.y;
                return;
            }
            int groundY = 0;

            int x = entity.position.x;
            int y = entity.position.y;
            int nextX = x + entity.velocity.x;
            int nextY = y + entity.velocity.y;
            // If groundY exceeds nextY by more than tolerance (5), the move is blocked with action
            // 100 and zero acceleration.
            if ((groundY = heightAt(wrap(nextX))) - nextY > tolerance)
            {
                entity.acceleration.x = 0;
                entity.acceleration.y = 0;
                entity.handleAction(100);
                return;
            }
            
            int action;
            // action is chosen before the snap below: 101 when nextY is at or below groundY, else
            // 0.
            if ( groundY >= nextY )
                action = 101;
            else
                action = 0;

            // When not rising, a nextY more than 3 greater than groundY moves a further 3 toward
            // it, otherwise it snaps to groundY. From y 20 with velocity -2 over ground 10, nextY
            // 18 becomes 15, so acceleration.y is -5.
            if ( nextY <= y)
            {
                if (nextY - groundY > 3)
                    nextY -= 3;
                else
                    nextY = groundY;
            }

            entity.acceleration.x = nextX - x;
            entity.acceleration.y = nextY - y;
            entity.handleAction(action);
        }
    }

    public static final void setListener(Screen screen)
    {
        listener = screen;
    }
    
    /**
     * Uses repeated subtraction, so distant positions cost one loop pass per wrapWidth. With
     * wrapWidth 128, 130 gives 2 and -5 gives 123.
     */
    private int wrap(int position)
    {
        while (position >= wrapWidth)
            position -= wrapWidth;

        while (position < 0)
            position += wrapWidth;

        return position;
    }

    /**
     * Scans heights, which must run in ascending x and end with an x of -1. An exact x returns its
     * y, or the next point's larger y when two points share that x; otherwise it interpolates from
     * the last point below. With (0, 10) then (32, 20), x 16 gives 10 + 10 * 16 / 32 = 15.
     */
    private int heightAt( int posX )
    {
        int i = 0;
        int x1 = 0;
        int y1 = 0;
        int yPosition = 0;
        int xPosition = 0;

        do
        {
            if ( heights[i][0] == posX )
            {
                short y2 = (short)heights[i][1];
                if ( heights[i+1][0] == posX && heights[i+1][1] > y2 )
                    return heights[i+1][1];
                else 
                    return y2;
            }
            else if ( heights[i][0] > posX )
                break;
            
            x1 = heights[i][0];
            y1 = heights[i][1];
            i++;
        } while (heights[i][0] != -1);
        
        int x2 = heights[i][0];
        int y2 = heights[i][1];

        yPosition = y1 + (y2 - y1) * (posX - x1) / (x2 - x1);

        return yPosition;
    }
    
}
