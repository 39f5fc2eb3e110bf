package com.garvitro.prx.activity;

/**
 * Base of the plan-editing screens (AddPlanActivity). The plan fragments it hosts use only what
 * AbstractActivity offers plus what the concrete screen adds.
 */
public abstract class PlanBaseActivity extends AbstractActivity {
}
