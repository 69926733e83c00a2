package app.stage;

public class CounterItem extends Actor {
	public String label = null;	// Text label shown for the counter item
	public int highlightColor = 0;	// Highlight color for the counter item when active
	public int style = 2;
	public int normalColor = 0x617ACC;
	public int frameColor = 0xDDDDDD;
	public int barColor = 0x8B95B8;
	public int maxValue = 10;	// Maximum value that the counter item can hold
	public int value = 0;	// Current value of the counter item

	/**
	 * Kind 2 with a fixed 100 by 10 size; initialize runs last so a subclass can override these.
	 */
	public CounterItem() {
		this.kind = 2;
		this.width = 100;
		this.height = 10;
		this.initialize();
	}

	public void initialize() {
	}

	public final void onUpdate() {
	}

	public final void dispose() {
	}

	public final void cancelSelection() {
	}

	public final void activate() {
		this.active = true;
		this.highlightColor = 0xFF0000;
	}

	public final void deactivate() {
		this.active = false;
		this.highlightColor = 0;
	}

	/**
	 * Values of zero or below become 1, so maxValue is always at least 1.
	 */
	public final void setMaxValue(int max) {
		this.maxValue = max;
		if (this.maxValue <= 0) {
			this.maxValue = 1;
		}
	}

	/**
	 * Saturates at maxValue instead of wrapping.
	 */
	public final void increment() {
		this.value++;
		if (this.value > this.maxValue) {
			this.value = this.maxValue;
		}
	}
}
