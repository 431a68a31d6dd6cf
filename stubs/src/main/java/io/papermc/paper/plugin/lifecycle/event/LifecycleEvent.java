// Stand-in for Paper's API.
package io.papermc.paper.plugin.lifecycle.event;

public interface LifecycleEvent {}
