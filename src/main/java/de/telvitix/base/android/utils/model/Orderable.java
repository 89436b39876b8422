/*
 * Orders entities by a double order index that subclasses store. compareTo and the
 * before/after/between tests all compare that index. The setOrder methods place this item relative
 * to neighbours, either one offset away (100 unless getOrderIndexOffset is overridden) or at the
 * midpoint between two items. They then check the result with compareTo and throw a
 * RuntimeException if the order does not hold; the new index is kept even then.
 */
package de.telvitix.base.android.utils.model;

/**
 * Abstract base orderable
 */
public abstract class Orderable<T extends Orderable<T>> extends Entity implements Comparable<T> {

	/**
	 * Default offset for order index
	 */
	private static final double DEFAULT_ORDER_INDEX_OFFSET = 100.0;

	/**
	 * @return Value for calculating offset when moving orderable item
	 */
	protected double getOrderIndexOffset() {
		return DEFAULT_ORDER_INDEX_OFFSET;
	}

	/**
	 * Compares order index
	 * @param item - Element to compare order index to
	 * @return true if this has lower order index
	 */
	public boolean isBefore(T item) {
		return this.getOrderIndex() < item.getOrderIndex();
	}

	/**
	 * Compares order index
	 * @param item - Element to compare to order index to
	 * @return true if this has higher order index
	 */
	public boolean isAfter(T item) {
		return this.getOrderIndex() > item.getOrderIndex();
	}

	/**
	 * Calculates whether this is between two items
	 * @param item1 - reference item 1
	 * @param item2 - reference item 2
	 * @return true, when it is between depending on order index
	 */
	public boolean isBetween(T item1, T item2) {
		// The bounds are exclusive and the two items may come in either order: with indexes 100
		// and 300, an item at 200 is between them, but one at 100 or 300 is not, and nothing is
		// between two equal indexes.
		if (item1.isBefore(item2) ) {
			if (this.isAfter(item1) && this.isBefore(item2) ) {
				return true;
			}
		} else {
			if (this.isAfter(item2) && this.isBefore(item1) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets order index
	 * @param item - Element to be before
	 * @throws OrderableException
	 */
	protected void setOrderBefore(T item) throws OrderableException{
		// For example, with the item at 300 and the default offset, this becomes 200; a subclass
		// offset of zero or less fails the check that follows.
		this.setOrderIndex(item.getOrderIndex() - this.getOrderIndexOffset());
		this.testOrderBefore(item);
	}

	/**
	 * Sets order index
	 * @param item - Element to be after
	 * @throws OrderableException
	 */
	protected void setOrderAfter(T item) throws OrderableException {
		this.setOrderIndex(item.getOrderIndex() + this.getOrderIndexOffset());
		this.testOrderAfter(item);
	}

	/**
	 * Sets order index
	 * @param item1 - Element to be between
	 * @param item2 - Element to be between
	 * @throws OrderableException
	 */
	protected void setOrderBetween(T item1, T item2) throws OrderableException {
		// Each index is halved before adding so the sum cannot leave the double range; 100 and 300
		// give 50 + 150 = 200.
		this.setOrderIndex(item1.getOrderIndex()/2+item2.getOrderIndex()/2);
		if (item1.isBefore(item2)) {
			this.testOrderAfter(item1);
			this.testOrderBefore(item2);
		} else {
			// When both items have the same index, neither branch runs, so the midpoint is set and
			// nothing is checked.
			if (item2.isBefore(item1)) {
				this.testOrderAfter(item2);
				this.testOrderBefore(item1);
			}
		}
	}

	/**
	 * Test order index
	 * @throws RuntimeException when not before
	 */
	private void testOrderBefore(T item) {
		if (this.compareTo(item) >=0 ) {
			throw new RuntimeException("Invalid order: " + this.toOrderableString() + " should be before " + item.toOrderableString());
		} 
	}

	/**
	 * Test order index
	 * @throws RuntimeException when not after
	 */
	private void testOrderAfter(T item) {
		if (this.compareTo(item) <=0 ) {
			throw new RuntimeException("Invalid order: " + this.toOrderableString() + ") should be after " + item.toOrderableString() + ")");
		} 
	}

	/**
	 * Sets index for ordering
	 * @param index - Index for order
	 */
	protected abstract void setOrderIndex(double index);

	/**
	 * Returns order index
	 * @return Order index
	 */
	protected abstract double getOrderIndex();

	@Override
	public int compareTo(T other) {
		// Double.compare treats NaN as larger than every other value and -0.0 as smaller than 0.0,
		// unlike the < and > used in isBefore and isAfter.
		return Double.compare(this.getOrderIndex(), other.getOrderIndex());
	}

	/**
	 * Returns orderable string 
	 */
	protected String toOrderableString() {
		// With the default toString, an item at 150 prints as "Orderable: 150.0(150.0)".
		return this.toString() + "(" + this.getOrderIndex() + ")";
	}
	
	@Override
	public String toString() {
		return "Orderable: " + this.getOrderIndex();
	}

	
}
