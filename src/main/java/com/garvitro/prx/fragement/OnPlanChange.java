package com.garvitro.prx.fragement;

/**
 * Listener type AddPlanDialog keeps for plan changes.
 */
public interface OnPlanChange {
}
