/*
 * Runs the package's start-up and shut-down against the local server and checks what start-up
 * registers. This covers the admin menu with its tabs, the ACL group from RosettaNet.properties on
 * both receive services, a test agreement and document types. With the ehcache cache type it also
 * covers a cache configuration that is written out and loaded into a cache manager.
 */
package wm.estd.rosettaNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.HostServices;
import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.tpa.TPAStore;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.util.Values;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class bootStrapTest {

	@Test
	public void startUpSetsUpThePackageAndShutDownRemovesTheMenu() throws Exception {
		new File("packages/WmRosettaNet/config").mkdirs();
		// The properties file is written before startUp so that its receive ACL value is read.
		// Both pub.estd.rosettaNet:receive and wm.ip.rn:receive must then carry the group.
		Files.writeString(new File("packages/WmRosettaNet/config/RosettaNet.properties").toPath(), "RosettaNet.receive.acl=Partners\n");
		Values in = new Values();
		// startUp must hand back the very Values object it received, not a copy.
		assertTrue(bootStrap.startUp(in) == in);

		IData menu = HostServices.getMenu("RosettaNet");
		assertEquals("/WmRosettaNet/rn-about.dsp", ValuesEmulator.getString(menu, "url"));
		assertEquals(4, ((Values[]) ValuesEmulator.get(menu, "tabs")).length);
		assertEquals("Partners", ACLManager.getAclGroup("pub.estd.rosettaNet:receive"));
		assertEquals("Partners", ACLManager.getAclGroup("wm.ip.rn:receive"));
		assertNotNull(TPAStore.get("Unknown", "Unknown", "WmRNTestServiceDocument"));
		XMLDocType testType = (XMLDocType) BizDocTypeStore.get("WmRNTSTSRV--------------", false, false);
		assertEquals("WmRNTestServiceDocument", testType.getDocType());
		assertNotNull(BizDocTypeStore.get("RosettaNet Dummy DocType", false, false));

		// Shut-down is checked only by the menu being gone afterwards.
		bootStrap.shutDown(new Values());
		assertNull(HostServices.getMenu("RosettaNet"));
	}

	@Test
	public void startUpWithEhcacheWritesAndLoadsTheCacheConfiguration() throws Exception {
		// The cache type is set only around startUp and cleared in finally, so other tests start
		// without ehcache.
		System.setProperty("watt.server.cluster.cacheType", "ehcache");
		try {
			bootStrap.startUp(new Values());
		} finally {
			System.clearProperty("watt.server.cluster.cacheType");
		}
		assertTrue(new File("config/Caching/SoftwareAG-IS-RosettaNet.xml").isFile());
		assertNotNull(CacheManagerUtil.getCacheManager("SoftwareAG.IS.RosettaNet").getCache("RNModelSessionCache"));
	}
}
