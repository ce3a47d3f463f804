/*
 * Controls a backend task through start, stop, reset, a delay setting and two state queries.
 */
package app.drawing;

public interface TaskRunner
{
	void start();

	void stop();

	void setDelay(int n);

	boolean isFinished();

	boolean isRunning();

	void reset();
}
