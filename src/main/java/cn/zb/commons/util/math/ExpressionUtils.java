package cn.zb.commons.util.math;

import cn.zb.commons.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * 数学公式计算类
 */
public class ExpressionUtils {
	
	public static final ScriptEngineManager engineManager = new ScriptEngineManager();
	
	public static final ScriptEngine javaScriptEngine = engineManager.getEngineByName("JavaScript");
	
	/**
	 * 根据公式计算值，变量代入params的key值
	 * @param params  变量参数
	 * @param express 公式
	 * @return String
	 * @throws ScriptException
	 */
	public static String getStringValue(Map<String, Number> params, String express)throws ScriptException {
		// Longer names go first, so a name inside a longer one (a in ab) does not break the longer.
		List<String> names = new ArrayList<String>(params.keySet());
		Collections.sort(names, Comparator.comparing(String::length).reversed());
		for (String name : names) {
			express = express.replace(name, "(" + params.get(name) + ")");
		}
		Object o = javaScriptEngine.eval(express);
		if( StringUtils.equals(o.toString(), "Infinity")){
			throw new ArithmeticException(" / by zero");
		}
		return o.toString();
	}
	
	public static String getStringValue(String express)throws ScriptException {
		return getStringValue(Collections.EMPTY_MAP, express);
	}
	
	/**
	 * 根据公式计算值，变量代入params的key值
	 * @param params  变量参数
	 * @param express 公式
	 * @return Double
	 * @throws ScriptException
	 */
	public static double getDoubleValue(Map<String, Number> params, String express)throws ScriptException{
		return Double.parseDouble(getStringValue(params, express));
	}
	
	public static double getDoubleValue(String express)throws ScriptException{
		return getDoubleValue(Collections.EMPTY_MAP, express);
	}
	
	/**
	 * 根据公式计算值，变量代入params的key值
	 * @param params  变量参数
	 * @param express 公式
	 * @return long
	 * @throws ScriptException
	 */
	public static long getLongValue(Map<String, Number> params, String express)throws ScriptException{
		return (long)getDoubleValue(params, express);
	}
	
	public static long getLongValue(String express)throws ScriptException{
		return (long) getDoubleValue(express);
	}
	
	/**
	 * 根据公式计算值，变量代入params的key值
	 * @param params  变量参数
	 * @param express 公式
	 * @return int
	 * @throws ScriptException
	 */
	public static int getIntValue(Map<String, Number> params, String express)throws ScriptException{
		return (int)getDoubleValue(params, express);
	}
	
	public static int getIntValue(String express)throws ScriptException{
		return (int) getDoubleValue(express);
	}
	
	/**
	 * 验证表达式是否合法（需要保证传入的表达式变量和variates中的变量相符）
	 * @param variates 公式中变量的集合
	 * @param express 公式
	 * @return boolean
	 */
	public static boolean isValidExpression(List<String> variates, String express){ 
		boolean result = true;
		try {
			Map<String, Number> params = new HashMap<String, Number>();
			for(String variate : variates){
				for(String variate2 : variates){
					if(StringUtils.equals(variate, variate2)){
						params.put(variate2, 1);
					}else{
						params.put(variate2, 0);
					}
				}
				//校验无效公式--该方法如果抛出异常就是无效公式
				getDoubleValue(params, express);
			}
			Random random = new Random();
			for(String variate : variates){
				// 赋随机值
				params.put(variate, random.nextInt(100));
			}
			getDoubleValue(params, express);
		}catch(ArithmeticException e){
			//分母为0时不认为表达式出错
			result = true;
		}catch (ScriptException | NullPointerException | NumberFormatException e) {
			// A formula that gives no value, or no number, is not valid either.
			result = false;
		}
		return result;
	}
}
