// Stand-in for the Go2Reach push SDK internals (com.cytedor.go2reach.impl), not served anywhere: the store of SDK events.
package com.cytedor.go2reach.impl;

public interface EventStore {
}
