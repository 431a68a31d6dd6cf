// Stand-in for Paper's API.
package io.papermc.paper.plugin.lifecycle.event.registrar;

public interface Registrar {}
