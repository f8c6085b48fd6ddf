/*
 * Holds one query condition: a name, a value of any type and the connector used to combine it with
 * other conditions. A separate query parameter name can be attached later through its setter.
 */
package it.dcs.newsletter.engine.model;

import it.dcs.newsletter.engine.enums.CriteriaCondition;

public class Criteria {
	private CriteriaCondition criteriaCondition;
	private String criteriaName;
	private Object criteriaValue;
	/**
	 * Neither constructor sets this field, so it stays null until setQueryParamName is called.
	 */
	private String queryParamName;
	
	/**
	 * The two-argument form defaults the connector to CriteriaCondition.AND.
	 */
	public Criteria(String criteriaName, Object criteriaValue) {
		this(criteriaName, criteriaValue, CriteriaCondition.AND);
	}

	public Criteria(String criteriaName, Object criteriaValue, 
			CriteriaCondition criteriaCondition) {
		this.criteriaName = criteriaName;
		this.criteriaValue = criteriaValue;
		this.criteriaCondition = criteriaCondition;
	}
	
	public void setCriteriaName(String criteriaName) {
		this.criteriaName = criteriaName;
	}

	public String getCriteriaName() {
		return criteriaName;
	}

	public void setCriteriaValue(Object criteriaValue) {
		this.criteriaValue = criteriaValue;
	}

	public Object getCriteriaValue() {
		return criteriaValue;
	}

	public void setQueryParamName(String queryParamName) {
		this.queryParamName = queryParamName;
	}

	public String getQueryParamName() {
		return queryParamName;
	}

	public void setCriteriaCondition(CriteriaCondition criteriaCondition) {
		this.criteriaCondition = criteriaCondition;
	}

	public CriteriaCondition getCriteriaCondition() {
		return criteriaCondition;
	}
}
