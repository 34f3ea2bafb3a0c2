package com.garnolia.yourtiming;

// Callbacks run before and after a background task
interface TaskCallback {
    /**
     * preExecute runs before the task and postExecute receives its result.
     */
    void preExecute();
    void postExecute(Object result);
}
