/*
 * Plain holder of one row's values; the description is fixed at construction while owner and
 * completed can change.
 */
package syrerix.views;

/**
 * One row of an LTSA table: an action (or machine) as description, the label it maps to (or its
 * state count) as owner, and whether it is kept (checked).
 */
public class ExampleTask {
	/**
	 * A new row starts kept, so an action stays visible until it is unchecked.
	 */
	private boolean completed = true;
	private String description;
	private String owner;

	public ExampleTask(String description, String owner) {
		this.description = description;
		this.owner = owner;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
