package com.welsatec.teacher.model;

import com.welsatec.teacher.service.persistence.IPersistProxy;

/**
 * 领域模型的行为特征，每个领域模型的接口都需要实现这些基本操作
 * 
 */
public interface Domain {
	
	/**
	 * 保存领域模型
	 * 
	 * @param persist DAO对象
	 * @return 成功返退的数据行索引, 错误返回负数
	 */
	public long save(IPersistProxy persist);
	
	/**
	 * 修改领域模型
	 * 
	 * @param persist DAO对象
	 * @return 成功返退更新的数据行数, 错误返回负数
	 */
	public int edit(IPersistProxy persist);
	
	/**
	 * 删除领域模型
	 * 
	 * @param persist DAO对象
	 * @return 成功返退删除的数据行数, 错误返回负数
	 */
	public int remove(IPersistProxy persist);
	
}
