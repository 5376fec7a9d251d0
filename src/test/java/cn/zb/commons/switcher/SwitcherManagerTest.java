/*
 * Tests the two SwitcherManager variants. The local one registers, watches and sets switchers in
 * memory; the other is backed by a ConfigService, here the in-memory one, whose stored values
 * override registration defaults and whose later changes reach listeners. Listener events are
 * appended to the shared events list so each test can count and inspect them.
 */
package cn.zb.commons.switcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.zb.commons.configservice.InMemoryConfigService;
import cn.zb.commons.events.ValueChangeEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SwitcherManagerTest {

    private final List<ValueChangeEvent<Boolean>> events = new ArrayList<ValueChangeEvent<Boolean>>();

    /**
     * Adds every event it receives to events.
     */
    private final SwitcherChangeListener listener = events::add;

    @Test
    public void localSwitchersRegisterWatchAndChange() {
        SwitcherManager manager = new LocalSwitcherManagerFactory().getSwitcherManager();
        Switcher switcher = manager.registerSwitcher("feature", listener, false);
        // Registering an existing name returns the same switcher and ignores the new default, so
        // its value stays false.
        assertSame(switcher, manager.registerSwitcher("feature", true));
        assertFalse(switcher.getValue());
        // watch returns false for a name that was never registered.
        assertFalse(manager.watch("unknown", listener));
        assertTrue(manager.watch("feature", event -> events.add(event)));

        assertSame(switcher, manager.setSwitcher("feature", true));
        assertTrue(manager.getSwitcher("feature").getValue());
        // Two listeners are on "feature", so one change makes two events; the first carries the
        // switcher as source and the new value.
        assertEquals(2, events.size());
        assertSame(switcher, events.get(0).getSource());
        assertTrue(events.get(0).getValue());
        manager.setSwitcher("feature", true);
        // Setting the value it already holds fires no events.
        assertEquals(2, events.size());

        assertEquals(1, manager.listSwitchers().size());
        manager.clearAll();
        assertTrue(manager.listSwitchers().isEmpty());
    }

    @Test(expected = SwitcherNotFindException.class)
    public void unknownSwitcherIsNotFound() {
        // Setting a name that was never registered throws SwitcherNotFindException.
        new LocalSwitcherManager().setSwitcher("unknown", true);
    }

    @Test
    public void configServerValueWinsAndLaterChangesArrive() {
        InMemoryConfigService configService = new InMemoryConfigService();
        // The value is stored before the manager exists.
        configService.setData(ConfigServerSwitcherManager.SWITCHER_DOMAIN, "feature", "true");
        ConfigServerSwitcherManager manager = new ConfigServerSwitcherManager(configService);

        Switcher feature = manager.registerSwitcher("feature", listener, false);
        // The stored "true" wins over the false default.
        assertTrue(feature.getValue());
        assertTrue(manager.registerSwitcher("other", true).getValue());
        // Registering a name missing from the config service writes its default there as the text
        // "true".
        assertEquals("true", configService.getData(ConfigServerSwitcherManager.SWITCHER_DOMAIN, "other", manager));

        events.clear();
        // setData notifies the key's listeners; the manager updates the switcher and forwards
        // exactly one event carrying false.
        configService.setData(ConfigServerSwitcherManager.SWITCHER_DOMAIN, "feature", "false");
        assertFalse(manager.getSwitcher("feature").getValue());
        assertEquals(1, events.size());
        assertFalse(events.get(0).getValue());
    }
}
