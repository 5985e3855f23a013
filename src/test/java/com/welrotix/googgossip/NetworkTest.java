/*
 * Calls Network directly against the server and records each answer with the thread it arrived on.
 * run starts the Network thread and joins it, so the callback has finished and both lists are
 * filled before any assertion reads them. The cases compare a correctly signed POST, a GET, an
 * unknown path, unsupported methods and a sign made for the wrong second.
 */
package com.welrotix.googgossip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welrotix.googgossip.commom.Config;
import com.welrotix.googgossip.data.bean.RoodData;
import com.gb.networkpackage.network.Network;
import com.gb.networkpackage.network.i.IMethod;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

/** Job 16: Network runs a GET or POST through HttpManager on its own thread and hands on the answer. */
public class NetworkTest extends AppTestBase {
	/**
	 * answers and threads grow together, one entry per callback; an empty list means no callback
	 * ran.
	 */
	private final List<String> answers = new ArrayList<String>();
	private final List<Thread> threads = new ArrayList<Thread>();

	private void run(int method, List<NameValuePair> pairs, String path) throws InterruptedException {
		Network network = new Network(method, pairs, Config.API + path, json -> {
			answers.add(json);
			threads.add(Thread.currentThread());
		});
		network.start();
		network.join();
	}

	/**
	 * Sends time, sign and page 2. When signedTime differs from time, the sign no longer matches
	 * the time that is sent.
	 */
	private static List<NameValuePair> signed(long time, long signedTime) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("time", time + ""));
		pairs.add(new BasicNameValuePair("sign", Config.getSign(signedTime)));
		pairs.add(new BasicNameValuePair("page", "2"));
		return pairs;
	}

	@Test
	public void postAndGetHandTheAnswerToDoSomeOnTheirOwnThread() throws Exception {
		long time = System.currentTimeMillis() / 1000;
		run(IMethod.POST, signed(time, time), "video/headline");
		RoodData page = new Gson().fromJson(answers.get(0), RoodData.class);
		assertEquals(1, page.getStatus());
		assertEquals(10, page.getData().getData().size());
		// Page 2 with ten rows per page starts at id 11.
		assertEquals(11, page.getData().getData().get(0).getId());
		// The callback ran on the Network thread, not on the test thread.
		assertNotEquals(Thread.currentThread(), threads.get(0));

		run(IMethod.GET, null, "video/headline");
		assertEquals(-1, new Gson().fromJson(answers.get(1), RoodData.class).getStatus());
		run(IMethod.POST, signed(time, time), "no/such/path");
		// For an unknown path the callback still runs, and it gets null.
		assertNull(answers.get(2));
	}

	@Test
	public void postWithoutPairsAndOtherMethodsCallNothing() throws Exception {
		run(IMethod.POST, null, "video/headline");
		long time = System.currentTimeMillis() / 1000;
		run(IMethod.PUT, signed(time, time), "video/headline");
		run(IMethod.DELETE, signed(time, time), "video/headline");
		// A POST with null pairs, a PUT and a DELETE all finish without calling back.
		assertTrue(answers.isEmpty());
	}

	@Test
	public void aWrongSignIsRefused() throws Exception {
		long time = System.currentTimeMillis() / 1000;
		// A sign computed for one second earlier than the sent time is refused with status -1 and
		// the sign error message.
		run(IMethod.POST, signed(time, time - 1), "video/headline");
		RoodData refused = new Gson().fromJson(answers.get(0), RoodData.class);
		assertEquals(-1, refused.getStatus());
		assertEquals("签名错误", refused.getMessage());
	}
}
