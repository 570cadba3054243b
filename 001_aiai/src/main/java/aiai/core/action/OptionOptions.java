/*
 * Action that selects a numbered choice with a named context.
 */
package aiai.core.action;

public interface OptionOptions extends ActionInstance {

	public int choice();

	public String context();
	
}
