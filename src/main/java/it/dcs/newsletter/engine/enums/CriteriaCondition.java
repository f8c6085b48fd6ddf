package it.dcs.newsletter.engine.enums;

/**
 * Enum Criteria Condition.<br>
 *
 */

public enum CriteriaCondition {
	
	/**
	 * Joins filter criteria either conjunctively or disjunctively.
	 */
	AND,OR

}
