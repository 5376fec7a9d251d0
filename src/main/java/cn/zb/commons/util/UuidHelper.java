/*
 * Reads fields out of a 64-bit id with shifts and masks that follow the layout in the class
 * comment. It also builds a sample id for a date through one shared UuidSimulator. The time is
 * taken from the bits above bit 22 plus a fixed offset in seconds.
 */
package cn.zb.commons.util;

import cn.zb.commons.util.id.UuidSimulator;

import java.util.Date;

/**
 * uuid格式与解析说明
 * 	-------------------
 * 	8字节uuid结构
 * 	|42位时间|4位idc|2位biz_flag|15位内部序列号|1位ha_id|
 *  -------------------
 */
public class UuidHelper {

	/**
	 * 时间编号的位数
	 */
	public static final long TIME_BIT = 0xffffffffffc00000L;

	/**
	 * 机房编号的位数
	 */
	public static final long IDC_ID_BIT = 0x3c0000L;

	/**
	 * 显式业务标示
	 */
	public static final long BIZ_FLAG_BIT = 0x30000L;

	/**
	 * 有效的uuid最小值
	 */
	public static final long MIN_VALID_ID = 3000000L * 1000000000L;

	/**
	 * 有效的uuid最大值
	 */
	public static final long MAX_VALID_ID = 4500000L * 1000000000L;

	/**
	 * 判断该id是否为有效id
	 */
	public static boolean isValidId(long id) {
		// Both bounds are exclusive, so ids exactly equal to MIN_VALID_ID or MAX_VALID_ID are
		// rejected.
		return (id > MIN_VALID_ID && id < MAX_VALID_ID);
	}

	/**
	 * 获取生成id的时间（秒）
	 */
	public static long getTimeFromId(long id) {
		// Adds back the offset that UuidSimulator subtracts, which gives seconds; getDateFromId
		// multiplies by 1000 to get milliseconds.
		return getTimeNumberFromId(id) + 515483463L;
	}

	/**
	 * 获取生成id的时间编号
	 */
	public static long getTimeNumberFromId(long id) {
		return id >> 22;
	}

	/**
	 * 获取id中的机房编号
	 */
	public static long getIdcIdFromId(long id) {
		return (id & IDC_ID_BIT) >> 18;
	}

	/**
	 * 获取id中的序列号(内部机器序列号)
	 */
	public static long getSeqFromId(long id) {
		// Drops the ha bit and keeps the low 15 bits of the rest; for example, id 7 (binary 111)
		// gives 3.
		return (id >> 1) % 32768L;
	}

	/**
	 * 获取biz_flag
	 */
	public static long getBizFlag(long id) {
		return (id & BIZ_FLAG_BIT) >> 16;
	}

	/**
	 * id转成date类型
	 * 
	 * @return Date
	 */
	public static Date getDateFromId(long id) {
		return new Date(getTimeFromId(id) * 1000);
	}

	public final static UuidSimulator uidSimulator = new UuidSimulator(UuidSimulator.IDC_ID_FOR_DEFAULT_UUID);

	/**
	 * 根据date模拟生成id
	 */
	public static long getIdByDate(Date date) {
		return uidSimulator.generateId(date.getTime(), 1);
	}

	public static void main(String[] args) {
		long id = getIdByDate(new Date());
		System.out.println(id);
		System.out.println(getDateFromId(id));
	}

}
