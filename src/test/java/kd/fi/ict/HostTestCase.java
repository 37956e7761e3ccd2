package kd.fi.ict;

import org.junit.jupiter.api.BeforeEach;

import host.DataStore;
import host.Host;

/** Each test starts on the shared data, logged in as user 1 of org A (101). */
public abstract class HostTestCase {
    @BeforeEach
    void seed() {
        DataStore.clear();
        Host.seed("data.json");
        Host.login(1L, 101L);
    }
}
