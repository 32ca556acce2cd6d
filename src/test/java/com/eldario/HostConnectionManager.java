/*
 * Replaces shutdown on every BasicClientConnectionManager while tests run: under the manager's
 * lock it shuts down the connection of the held pool entry, if any, and then lets the manager's
 * own shutdown run. The entry is read from the private field poolEntry by reflection.
 */
package com.eldario;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.IOException;

import org.apache.http.HttpConnection;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.pool.PoolEntry;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's side of the HTTP client's connection manager. Android's shuts its connection down at
 * once, so a read blocked on it fails with SocketException; HttpClient 4.5 closes it gracefully, and
 * such a read may see the end of the stream instead.
 */
@Implements(BasicClientConnectionManager.class)
public class HostConnectionManager
{
	@RealObject
	private BasicClientConnectionManager m_real;

	@Implementation
	protected void shutdown()
	{
		// Takes the manager's own monitor, so the entry cannot change between being read here and
		// being shut down.
		synchronized (m_real)
		{
			PoolEntry<?, ?> entry = ReflectionHelpers.getField(m_real, "poolEntry");
			// With no entry held, only the manager's own shutdown runs.
			if (entry != null)
			{
				// An IOException from the hard shutdown is ignored, so the manager's own shutdown
				// still follows.
				try
				{
					((HttpConnection) entry.getConnection()).shutdown();
				}
				catch (IOException e)
				{
				}
			}
			// @Direct reaches the manager's real shutdown instead of this shadow, which would
			// otherwise call itself again.
			reflector(Manager.class, m_real).shutdown();
		}
	}

	@ForType(BasicClientConnectionManager.class)
	interface Manager
	{
		@Direct
		void shutdown();
	}
}
