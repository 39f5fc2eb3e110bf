package com.garvitro.prx.model;

public class SurveyResult {
}
