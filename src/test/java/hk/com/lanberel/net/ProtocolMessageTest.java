package hk.com.lanberel.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolMessageTest {
    @Test
    public void keepAliveFrameHasLittleEndianLengthHeader() {
        KeepAliveMessage message = new KeepAliveMessage();
        message.buildContent();
        assertEquals("KA=API", new String(message.getByteContent()));
        assertArrayEquals(new byte[] {6, 0, 0, 0}, message.getByteHeader());
    }
}
