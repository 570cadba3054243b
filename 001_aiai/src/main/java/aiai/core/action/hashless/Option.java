/*
 * Action choosing among up to MAX_OPTIONS numbered options, with no board cell. Context names are
 * built once at class load as option0 through option15, and context looks them up by the choice,
 * so a choice outside 0 to 15 fails with an ArrayIndexOutOfBoundsException. Notation is the text
 * given at construction.
 */
package aiai.core.action.hashless;

import static aiai.core.Definitions.OFF;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.action.OptionOptions;
import aiai.core.domain.Domain;

public class Option extends AbstractActionInstance implements OptionOptions {

	public static final int MAX_OPTIONS = 16;
	
	private static final String[] CONTEXTS = new String[MAX_OPTIONS];
	
	private final int choice;
	private final String notation;

	public static final int IDX = 13;
	
	public Option(int choice, String notation) {
		this.choice = choice;
		this.notation = notation;
	}

	static {
		for (int i = 0; i < MAX_OPTIONS; i++)
			CONTEXTS[i] = "option" + i;
	}
	
	public static String nthContext(int n) {
		return CONTEXTS[n];
	}
	
	@Override
	public int fromCell(Domain resolver) {
		return OFF;
	}

	@Override
	public int toCell(Domain resolver) {
		return OFF;
	}

	@Override
	public int choice() {
		return choice;
	}
	
	@Override
	public String context() {
		return nthContext(choice);
	}
	
	@Override
	public String notation(Domain resolver) {
		return notation;
	}

	@Override
	public int similar(ActionInstance ai) {
		if (!(ai instanceof Option)) return Integer.MIN_VALUE;
		// Options with different choices are never comparable, and equal choices score the -1
		// match.
		if (choice() != ((Option) ai).choice())
			return Integer.MIN_VALUE;
		return super.similar(ai);
	}
	
	@Override
	public ActionDisplayType displayType() {
		return ActionDisplayType.OPTION;
	}

	@Override
	public boolean isPass() {
		return false;
	}
	
	@Override
	public int idx() {
		return IDX;
	}

}
