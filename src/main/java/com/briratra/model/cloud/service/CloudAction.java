/*
 * Actions that SyncService intents carry, stored in the intent by name.
 */
package com.briratra.model.cloud.service;

public enum CloudAction {
    Upload,
    Download,
    StartPeriodicalSync,
    StopPeriodicalSync,
    AddSmsWithSynchronization
}
