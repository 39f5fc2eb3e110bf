package com.garvitro.prx.model;

/**
 * A stored survey answer (a survey_result row) as read back for listing.
 */
public class SurveyResultBean extends SurveyResult {
}
