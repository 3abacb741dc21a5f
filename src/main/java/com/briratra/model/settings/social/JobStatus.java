/*
 * States of a one-time prompt: pending, done or cancelled.
 */
package com.briratra.model.settings.social;

public enum JobStatus{WasNotDone, WasDone, WasCanceled}
