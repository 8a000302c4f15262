/*
 * Stand-in for the EDI translator's ruleset engine state (com.extol.engines), handed to ruleset
 * actions as a parameter only; the project reads nothing from it.
 */
package com.extol.engines;

public class StateTableInstructionState {
}
