/*
 * Checks that Packet.CREATOR rebuilds each packet id as its own subclass carrying its value. It
 * also checks that a typed list of those packets survives a second parcel round trip, each packet
 * keeping its id.
 */
package avalon.browser.addons.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {
	/**
	 * Indexed by packet id; slot 0 is null because id 0 gives a plain Packet, and ids 9 through 12
	 * all map to ListPacket.
	 */
	private static final Class<?>[] TYPES = {null, InitPacket.class, AckPacket.class, ErrorPacket.class,
			StatusPacket.class, QueryPacket.class, ResultPacket.class, ListPacket.class, ClosePacket.class,
			ListPacket.class, ListPacket.class, ListPacket.class, ListPacket.class};

	/**
	 * Writes the id and then the value, the order createFromParcel reads them in; the position is
	 * reset to 0 before reading.
	 */
	private static Packet read(int id, int value) {
		Parcel p = Parcel.obtain();
		p.writeInt(id);
		p.writeInt(value);
		p.setDataPosition(0);
		Packet packet = Packet.CREATOR.createFromParcel(p);
		p.recycle();
		return packet;
	}

	@Test
	public void everyPacketTypeTravelsThroughAParcelAsTheAddonServiceSendsIt() {
		List<Packet> sent = new ArrayList<>();
		for (int id = 1; id <= 12; id++) {
			sent.add(read(id, 100 + id));
		}
		// an unknown id gives a bare packet
		sent.add(new Packet(0));
		Parcel p = Parcel.obtain();
		p.writeTypedList(sent);
		p.setDataPosition(0);
		List<Packet> got = p.createTypedArrayList(Packet.CREATOR);
		p.recycle();

		assertEquals(13, got.size());
		for (int id = 1; id <= 12; id++) {
			Packet packet = got.get(id - 1);
			assertSame(TYPES[id], packet.getClass());
			assertEquals(100 + id, ((ValuePacket) packet).getValue());
			// a list packet keeps the id it came with, so it is written back under the same id
			assertEquals(id, packet.type);
		}
		// The id-0 packet must come back as the base class itself, not as any subclass.
		assertSame(Packet.class, got.get(12).getClass());
	}
}
