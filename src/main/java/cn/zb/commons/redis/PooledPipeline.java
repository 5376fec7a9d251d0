package cn.zb.commons.redis;

import java.util.List;

import redis.clients.jedis.Client;
import redis.clients.jedis.Pipeline;

/**
 * A pipeline on a connection borrowed from a pool. The connection stays borrowed while commands
 * are queued, so no other borrower writes to it, and goes back once, through release, at the
 * first sync, syncAndReturnAll or close.
 */
public class PooledPipeline extends Pipeline {

	private Runnable release;

	public PooledPipeline(Client client, Runnable release) {
		setClient(client);
		this.release = release;
	}

	@Override
	public void sync() {
		try {
			super.sync();
		} finally {
			release();
		}
	}

	@Override
	public List<Object> syncAndReturnAll() {
		try {
			return super.syncAndReturnAll();
		} finally {
			release();
		}
	}

	// close() ends in sync(), so it releases too.
	private synchronized void release() {
		Runnable connection = release;
		release = null;
		if (connection != null) {
			connection.run();
		}
	}
}
