package de.telvitix.base.android.utils.model;

/**
 * Abstract base entity class
 */
public abstract class Entity {

	/**
	 * Returns unique id
	 * @return Unique id
	 */
	public abstract long getId();

	/**
	 * Sets unique id
	 * @param id - Unique id
	 */
	protected abstract void setId(long id);

	/**
	 * Returns version of optimistic locking
	 * @return Version
	 */
	public abstract long getVersion();

	/**
	 * Sets version of optimistic locking
	 * @param version - Version
	 */
	protected abstract void setVersion(long version);
	
	/**
	 * Returns if this instance has not been deleted
	 * @return true if the entity has not been deleted
	 */
	public abstract boolean isActive();

	/**
	 * Sets if this instance is not deleted
	 * @param active - true if entity is not deleted
	 */
	protected abstract void setActive(boolean active);
}
