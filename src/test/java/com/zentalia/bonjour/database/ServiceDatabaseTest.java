/*
 * Checks, under Robolectric, that a record saved to ServiceDatabase reads back by its name alone
 * with address, port, record bytes and time intact, and that a later save under that name replaces
 * the stored values.
 */
package com.zentalia.bonjour.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zentalia.bonjour.model.DnsRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ServiceDatabaseTest {

    @Test
    public void aServiceIsSavedOnceAndThenUpdatedUnderItsName() {
        ServiceDatabase database = new ServiceDatabase(RuntimeEnvironment.getApplication());
        // A fixed instant, so the read-back time can be compared with equals.
        Date seen = new Date(1760000000000L);
        DnsRecord found = new DnsRecord.Builder(new DnsRecord("Living Room", 2, 1)).setIp("192.0.2.10").setPort(8080)
                .setUuid("uuid-1").setFullName("Living Room._linkplay._tcp.local.").setRrtype(16).setRrclass(1)
                .setRdata(new byte[] {1, 2, 3}).setTime(seen).build();
        database.saveService(found);
        // The lookup record differs from the saved one in both numeric arguments, so it must be
        // found by name.
        DnsRecord read = database.queryService(new DnsRecord("Living Room", 0, 0));
        assertEquals("192.0.2.10", read.getIp());
        assertEquals(8080, read.getPort());
        assertArrayEquals(new byte[] {1, 2, 3}, read.getRdata());
        assertEquals(seen, read.getTime());

        // A second save of the name updates its row, also when its uuid changed; a second row
        // would leave the first one found.
        database.saveService(new DnsRecord.Builder(found).setIp("192.0.2.11").setUuid("uuid-2").build());
        // The query still uses the old record, whose uuid is uuid-1, so the lookup does not go by
        // uuid.
        assertEquals("192.0.2.11", database.queryService(found).getIp());
        assertEquals("uuid-2", database.queryService(found).getUuid());
    }
}
