package cn.zb.commons.dao;

/**
 * @param <ID>
 * @param <T>
 */
public interface BaseDao<ID, T> {

    /**
     * 根据id获取实体
     * @param id
     * @return
     */
    T getById(ID id);

    /**
     * 新增实体
     * @param t
     */
    boolean insert(T t);

}
