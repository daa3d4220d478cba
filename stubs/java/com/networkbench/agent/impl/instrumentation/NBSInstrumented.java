/*
 * Stand-in for the NBS tracer's marker annotation (not served by any registry).
 */
package com.networkbench.agent.impl.instrumentation;

public @interface NBSInstrumented {
}
