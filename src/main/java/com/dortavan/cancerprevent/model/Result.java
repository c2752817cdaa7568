/*
 * Pairs an id with one Question; JsonUtils.getResults builds lists of these from a JSON array.
 */
package com.dortavan.cancerprevent.model;

public class Result {
	private String id;
	private Question questionnaire;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Question getQuestionnaire() {
		return questionnaire;
	}
	public void setQuestionnaire(Question questionnaire) {
		this.questionnaire = questionnaire;
	}
	
}
