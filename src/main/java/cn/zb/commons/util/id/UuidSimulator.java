/*
 * Builds 64-bit ids by packing seconds past a fixed offset, an idc number, a business flag, a
 * 15-bit counter and haId, in the layout that UuidHelper reads back. The counter is an AtomicLong
 * shared by every call on one instance, so ids in the same second differ until it wraps after
 * 32768 calls.
 */
package cn.zb.commons.util.id;

import cn.zb.commons.util.ApiUtil;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 模拟uuid生成
 */
public class UuidSimulator {

	/**
	 * 默认uuid用的idcId
	 */
	public static final int IDC_ID_FOR_DEFAULT_UUID = 0;
	
	/**
	 * 指定uuid用的idcId
	 */
	public static final int IDC_ID_FOR_SPEC_UUID = 13;


	/**
	 * 每次自增的间隔大小
	 */
	private static int ID_INTEVAL = 1;

	private final long idcId;

	/**
	 * 集群序列号
	 */
	private int haId = 1;

	/**
	 * 自增计数器
	 */
	private AtomicLong seq = new AtomicLong();

	public UuidSimulator(long idcId) {
		this.idcId = idcId;
	}

	/**
	 * 通过时间构造id，时间精度为秒
	 */
	public long generateId(long time,long bizFlag) {
		return generateId(time, idcId, bizFlag, seq.addAndGet(ID_INTEVAL), haId);
	}

	/**
	 * 按位拼装uuid
	 * 
	 * @param time
	 *            生成id的时间戳，单位毫秒
	 * @param idc
	 *            机房编号
	 * @param bizFlag
	 *            业务标示
	 * @param seq
	 *            内部自增的序列号
	 * @param haId
	 *            集群标示Id
	 * @return uuid
	 */
	private long generateId(long time, long idc, long bizFlag,long seq, long haId) {
		// Example: a time one second past the offset gives 1 << 22 = 4194304; adding idc 0,
		// bizFlag 1 (65536), seq 1 (2) and haId 1 gives 4259843.
		long uuid = time / 1000;
		uuid -= 515483463L;
		uuid <<= 22L;
		uuid += idc << 18L;
		uuid += bizFlag <<16L;
		uuid += (seq % 32768L) << 1L;
		uuid += haId;
		return uuid;
	}

	public int getHaId() {
		return haId;
	}

	public void setHaId(int haId) {
		this.haId = haId;
	}
	public static void main(String[] args) {
		UuidSimulator simulator = new UuidSimulator(1);
		long uuid1 = simulator.generateId((new Date()).getTime(), 1);
		System.out.println(String.format("non_def_uuid1=%s, binary=%s", uuid1,Long.toBinaryString(uuid1)));
		ApiUtil.safeSleep(1000);
		long uuid2 = simulator.generateId((new Date()).getTime(), 1);
		System.out.println(String.format("non_def_uuid2=%s, binary=%s", uuid2,Long.toBinaryString(uuid2)));
	}
}
