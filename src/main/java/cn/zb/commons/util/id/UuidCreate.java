package cn.zb.commons.util.id;

/**
 * 创建uuid接口
 */
public interface UuidCreate {

	/**
	 * 新建uuid
	 *  
	 * @return uuid
	 */
	long generateId();
}
