/*
 * Keeps one current Actor page plus five Stage pages in slots 2 to 6. Each page is built from
 * Assets.instance on first request and cached until released. selectSlot goes through getSlot and
 * setCurrent, which swaps activation only when the page changes. tickCurrent and redrawCurrent
 * forward to the current page and do nothing when there is none.
 */
package app.stage;

import app.asset.Assets;

public abstract class MenuManager {
	private static Actor current = null;

	private static Stage slot2 = null;
	private static Stage slot3 = null;
	private static Stage slot4 = null;
	private static Stage slot5 = null;
	private static Stage slot6 = null;

	private MenuManager() {
	}

	public static final void tickCurrent() {
		if (current == null) {
			return;
		}
		current.onUpdate();
	}

	public static final void redrawCurrent() {
		if (current == null) {
			return;
		}
		current.paint();
	}

	/**
	 * Slot 1 disposes whatever page is current and clears every slot that held it. Slots 2 to 6
	 * dispose only their own page.
	 */
	public static final void releaseSlot(int slotType) {
		switch (slotType) {
		case 1:
			if (current != null) {
				current.deactivate();
				current.dispose();
				// A slot that held the disposed page is built again on its next request.
				if (slot2 == current) {
					slot2 = null;
				}
				if (slot3 == current) {
					slot3 = null;
				}
				if (slot4 == current) {
					slot4 = null;
				}
				if (slot5 == current) {
					slot5 = null;
				}
				if (slot6 == current) {
					slot6 = null;
				}
				current = null;
			}
			break;
		case 2:
			if (slot2 != null) {
				// current is cleared first so that tickCurrent and redrawCurrent stop reaching a
				// page that is about to be disposed.
				if (slot2 == current) {
					current = null;
				}
				slot2.deactivate();
				slot2.dispose();
				slot2 = null;
			}
			break;
		case 3:
			if (slot3 != null) {
				if (slot3 == current) {
					current = null;
				}
				slot3.deactivate();
				slot3.dispose();
				slot3 = null;
			}
			break;
		case 4:
			if (slot4 != null) {
				if (slot4 == current) {
					current = null;
				}
				slot4.deactivate();
				slot4.dispose();
				slot4 = null;
			}
			break;
		case 5:
			if (slot5 != null) {
				if (slot5 == current) {
					current = null;
				}
				slot5.deactivate();
				slot5.dispose();
				slot5 = null;
			}
			break;
		case 6:
			if (slot6 != null) {
				if (slot6 == current) {
					current = null;
				}
				slot6.deactivate();
				slot6.dispose();
				slot6 = null;
			}
			break;
		default:
			break;
		}
	}

	public static final void setCurrent(Actor page) {
		// A null page is ignored, so selecting an unknown slot, or a slot whose page could not be
		// built, keeps the current page.
		if (page == null) {
			return;
		}
		// Setting the page that is already current skips the deactivate and activate pair.
		if (current != page) {
			if (current != null) {
				current.deactivate();
			}
			page.activate();
		}
		current = page;
	}

	public static final void selectSlot(int slotType) {
		setCurrent(getSlot(slotType));
	}

	public static final Actor getSlot(int slotType) {
		switch (slotType) {
		case 1:
			return current;
		case 2:
			// While Assets.instance is null the slot stays null, and a later call tries to build
			// it again.
			if (slot2 == null && Assets.instance != null) {
				slot2 = Assets.instance.getSplashStage();
			}
			return slot2;
		case 3:
			if (slot3 == null && Assets.instance != null) {
				slot3 = Assets.instance.getLoadingStage();
			}
			return slot3;
		case 4:
			if (slot4 == null && Assets.instance != null) {
				slot4 = Assets.instance.getMainMenuStage();
			}
			return slot4;
		case 5:
			if (slot5 == null && Assets.instance != null) {
				slot5 = Assets.instance.getDashboardStage();
			}
			return slot5;
		case 6:
			if (slot6 == null && Assets.instance != null) {
				slot6 = Assets.instance.getRaceModeStage();
			}
			return slot6;
		default:
			return null;
		}
	}
}
