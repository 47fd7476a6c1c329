/*
 * Ties NScheduleTimer to the web application's lifetime: it starts when the servlet context
 * initializes and stops when the context is destroyed.
 */
package app;

import any.core.service.schedule.NScheduleTimer;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ScheduleListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		NScheduleTimer.start();
	}

	public void contextDestroyed(ServletContextEvent event) {
		NScheduleTimer.stop();
	}
}
