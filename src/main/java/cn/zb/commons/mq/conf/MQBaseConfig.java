/*
 * Mutable holder for one name-server address string, read and written through a plain getter and
 * setter.
 */
package cn.zb.commons.mq.conf;

public class MQBaseConfig {
	private String nameServerAddr;

	public String getNameServerAddr() {
		return nameServerAddr;
	}

	public void setNameServerAddr(String nameServerAddr) {
		this.nameServerAddr = nameServerAddr;
	}

}
