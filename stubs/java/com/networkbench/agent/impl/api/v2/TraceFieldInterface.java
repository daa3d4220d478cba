/*
 * Stand-in for the NBS tracer's trace-field interface (not served by any registry): empty, since the
 * classes that implement it declare none of its members.
 */
package com.networkbench.agent.impl.api.v2;

public interface TraceFieldInterface {
}
