/*
 * Callbacks that ExampleTaskList makes on each registered viewer after it changes its rows.
 */
package syrerix.views;

/**
 * A viewer told of the changes of an ExampleTaskList.
 */
public interface ITaskListViewer {
	void addTask(ExampleTask task);

	void removeTask(ExampleTask task);

	void updateTask(ExampleTask task);

	void clearTasks();
}
