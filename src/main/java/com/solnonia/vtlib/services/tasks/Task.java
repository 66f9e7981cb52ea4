/*
 * Unit of work that VtTaskService runs, chosen by the task's tag.
 */
package com.solnonia.vtlib.services.tasks;

import android.os.Bundle;

public interface Task {

    int execute(Bundle extras);

}
