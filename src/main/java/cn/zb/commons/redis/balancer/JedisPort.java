/*
 * Wraps one Redis server behind a pool of Jedis endpoints and offers string, hash, list, set and
 * sorted-set commands through the RedisClient interface. Each command borrows an endpoint from
 * conn, runs one Jedis call or a pipeline of calls, and times it. It feeds the cost to the stat
 * counters and RedisLog.slowLog, then returns the endpoint, or invalidates it when the call
 * failed. Two error-handling patterns sit side by side: some methods log a failure and return null
 * or false unless throwJedisException is set, while the methods built on an isBroken flag and a
 * finally block always rethrow a JedisException whose message starts with toString(). Setting
 * readOnly makes write methods return fixed defaults before any endpoint is borrowed, and
 * hashMin/hashMax back the contains check that tells whether an id belongs to this port. The
 * required call order is setRedisConfig, then init, then any command.
 */
package cn.zb.commons.redis.balancer;

import cn.zb.commons.balancer.Endpoint;
import cn.zb.commons.balancer.EndpointPool;
import cn.zb.commons.balancer.impl.EndpointPoolImpl;
import cn.zb.commons.balancer.util.ClientBalancerStatLog;
import cn.zb.commons.redis.PooledPipeline;
import cn.zb.commons.redis.RedisClient;
import cn.zb.commons.redis.RedisLog;
import cn.zb.commons.util.ApiLogger;
import cn.zb.commons.util.StatLog;
import cn.zb.commons.util.collection.MatrixCollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Tuple;
import redis.clients.jedis.exceptions.JedisException;
import redis.clients.util.SafeEncoder;

/**
 * 表示1个独立Jedis服务
 *
 */
public class JedisPort implements RedisClient {
    
    /**
     * The logger is static, so every JedisPort instance writes to the same logger named "jedis".
     * Its level decides whether the fast-path debug lines in the command methods are built at all.
     */
    protected static Logger log=Logger.getLogger("jedis");
    
    /**
     * 返回状态 
     */
    private static final String REDIS_RET_OK="OK";
    
    /**
     * 慢查询耗时阈值
     */
    private static final int REDIS_SLOW_TIME = 50; 
    
    /**
     * 配置
     */
    protected RedisConfig redisConfig;   
    
    /**
     * 链接池
     */
    protected EndpointPool<Jedis> conn;
    
    /**
     * 遇到jedis错误，是否抛出
     */
    boolean throwJedisException=false;
    
    /**
     * 是否只读。如果是只读，set等更新delete方法将直接返回false
     */
    boolean readOnly=false;
    /**
     * When readOnly is true, write methods return these values without contacting the server:
     * Long-returning writes give -1, Boolean ones give false, and zincrby gives -1 as a double.
     * They are public so a caller can compare a result against them. hmdelete and flushDB use an
     * empty list and null instead.
     */
    public static final Long readOnlyDefaultLongValue=-1l;
    public static final Boolean readOnlyDefaultBooleanValue=false;
    public static final Double readOnlyDefaultDoubleValue=-1d;
    
    /**
     * key hash的范围。如果设置了将只接收对应的key
     */
    protected long hashMin=-1,hashMax=-1;
    
    /**
     * 构造函数
     */
    public JedisPort(){
        
    }
    
    /**
     * 构造函数
     */
    public JedisPort(long hashMin, long hashMax){
        // Chaining to the no-arg constructor keeps whatever it sets up. The bounds then follow the
        // contains rule: hashMin is inclusive, hashMax is exclusive, and a negative value turns
        // that bound off.
        this();
        this.hashMin=hashMin;
        this.hashMax=hashMax;
    }
    
    /**
     * 设置配置
     */
    public void setRedisConfig(RedisConfig redisConfig){
        // The config is only stored here. init is what builds the pool from it, so replacing the
        // config after init does not rebuild conn.
        this.redisConfig = redisConfig;
    }
    
    /**
     * 初始化代码
     */
    public void init(){
        // init is the only place conn is created, so every command method, isAlive and toString
        // depend on it having run. Failing here with a clear message points at the missing
        // setRedisConfig call, rather than at a NullPointerException later.
        if(redisConfig==null){
            throw new UnsupportedOperationException("Should set redisConfig before invoke jedisPort.init");
        } 
        
        // The pool's only input is a JedisEndpointFactory built over the config. Every command
        // below borrows an endpoint from this pool and hands it back through returnEndpoint or
        // invalidateEndpoint.
        conn=new EndpointPoolImpl<Jedis>(new JedisEndpointFactory(redisConfig));
    }
    
    /**
     * key的起始范围, >=
     */
    public void setHashMin(long hashMin){
        // The new value applies from the next contains call. Nothing checks it against hashMax, so
        // hashMin 500 with hashMax 100 makes contains false for every id.
        this.hashMin=hashMin;
    }
    
    /**
     * key的起始范围, >=
     */
    public long getHashMin(){
        return this.hashMin;
    }  
    
    /**
     * 获取客户端连接池
     */
    public EndpointPool<Jedis> getEndpointPool(){
        // Hands out the live pool, which is null until init has run.
        return this.conn;
    }
    
    /**
     * key的结束范围, < 
     */
    public void setHashMax(long hashMax){
        // The new value applies from the next contains call. A negative value removes the upper
        // bound altogether, and 0 makes contains false for every id once the bound is active.
        this.hashMax=hashMax;
    }
    
    /**
     * key的结束范围, < 
     */
    public long getHashMax(){
        return this.hashMax;
    }
    
    public boolean isThrowJedisException() {
        // Read only by the methods that catch JedisException themselves, such as get(String),
        // set(String, String), hset(String, String, String), hmdelete and zadd, to decide whether
        // to rethrow after logging and invalidating. The methods built on the isBroken flag
        // rethrow whatever this is, and setnx and pipelined never rethrow.
        return throwJedisException;
    }


    public void setThrowJedisException(boolean throwJedisException) {
        // Takes effect on the next call that checks it. Calls already in progress keep the
        // behaviour they started with.
        this.throwJedisException = throwJedisException;
    }

    public boolean isReadOnly() {
        // Reports the flag that write methods check before borrowing an endpoint. Read methods
        // never look at it.
        return readOnly;
    }


    public void setReadOnly(boolean readOnly) {
        // When set to true, every write that checks the flag returns its readOnly default and does
        // not contact the server. Reads are unaffected.
        this.readOnly = readOnly;
    }


    /**
     * 关闭
     */
    public void close(){
        // A close before init, with conn still null, returns quietly. A failure while closing the
        // pool is only logged as a warning, so shutdown code can call close without guarding it.
        if(conn==null){
            return;
        }
        try{            
            // Closing goes entirely through the pool. Endpoints borrowed by unsynced pipelines are
            // left to the pool to deal with.
            conn.close();            
        }catch(Exception e){
            log.warn("Error: when close the jedisport",e);
        }
    }
    
    /**
     * 是否存活
     */
    @Override
    public boolean isAlive(){
        // The answer comes entirely from the pool. Like the commands, it needs init to have run.
        return conn.isAlive();
    }
    
    /**
     * 判断该id是否在该节点
     * @param id
     * @return
     */
    public boolean contains(long id){
        // Each bound applies only when it is non-negative. With hashMin 100 and hashMax 200, id 99
        // fails this check, ids 100 and 199 pass both checks, and id 200 fails the next check.
        // With both at -1, as after the no-arg constructor, every id returns true, including
        // negative ones.
        if(this.hashMin>=0){
            if(id<this.hashMin){
                return false;                
            }
        }
        
        if(this.hashMax>=0){
            if(id>=this.hashMax){
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * toString
     */
    @Override
    public String toString(){
        // Every log line and every wrapped JedisException message in this class begins with this
        // string, so it marks which pool the line came from. It needs conn to be set.
        return conn.toString();
    }
    
    /**
     * 清空
     */
    public boolean flush(){
        // value stays null unless FLUSHDB answered. Any swallowed failure therefore reaches the
        // final equalsIgnoreCase check with null and yields false, while a reply of "OK" in any
        // letter case yields true.
        String value=null;
        Endpoint<Jedis> jedisEndpoint = null;
        try{
            jedisEndpoint=conn.borrowEndpoint();
            // FLUSHDB empties the database the borrowed connection is using. The reply is logged
            // at info level, so each flush shows up in the log even when debug logging is off.
            value=jedisEndpoint.resourceClient.flushDB();
            log.info(toString()+" flush, result:"+value);
            // The endpoint is returned inside the try, so that only happens on success. Both catch
            // branches invalidate it instead, so a connection that failed during a command is not
            // handed out again.
            conn.returnEndpoint(jedisEndpoint);
        }catch(JedisException je){
            log.error(this+" flush fail:"+je);
            conn.invalidateEndpoint(jedisEndpoint);
            // Only JedisException can be rethrown. Any other exception goes to the next branch and
            // is swallowed whatever the flag says.
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" flush error:",e);
            conn.invalidateEndpoint(jedisEndpoint);
        }
        return REDIS_RET_OK.equalsIgnoreCase(value);
    }
    
    /**
     * 获取
     */
    public List<String> mget(List<String> keys) {
        // values stays null on a swallowed failure, so the caller gets null rather than an empty
        // list. On success the list holds one entry per key, in key order, with null for each
        // missing key, as MGET replies.
        List<String> values=null;
        Endpoint<Jedis> jedis = null;
        // start is taken before borrowEndpoint, so cost covers any wait for a free pooled
        // connection as well as the round trip to Redis.
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            // The list is copied into an array because the Jedis mget called here takes varargs. A
            // null keys list throws a NullPointerException, which the generic catch logs and
            // swallows.
            values=jedis.resourceClient.mget(keys.toArray(new String[keys.size()]));
            
            long cost=System.currentTimeMillis()-start;
            // Each call feeds two counters. jedis.mget gets the elapsed milliseconds, and
            // jedis.mget.len gets the number of keys in the same slot, so the second tracks batch
            // size rather than time.
            ClientBalancerStatLog.incProcessTime("jedis.mget", 1, cost);
            ClientBalancerStatLog.incProcessTime("jedis.mget.len", 1, keys.size());
            // REDIS_SLOW_TIME is 50. A 12 ms call is logged at debug only when debug is on. A call
            // of 50 ms or more always goes to warn with the endpoint's ipAddress and bumps
            // jedis.slowget, even with debug off. A call under 50 ms with debug off logs nothing
            // here.
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " mget, keys: " + keys + " result:" + values);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + jedis.ipAddress + " mget, cost " + cost + " keys: " + keys+ " result:" + values);
            } 
            
            // slowLog receives every cost, not only those at or above REDIS_SLOW_TIME. Any
            // threshold it applies is its own.
            RedisLog.slowLog(toString(), cost);

            // This line is reached only if nothing above threw, logging included. A failure in the
            // stats or logging code lands in a catch and invalidates an endpoint that had in fact
            // answered.
            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            // The endpoint is invalidated before the log line and before any rethrow, so the
            // connection leaves the pool even when the exception escapes to the caller.
            conn.invalidateEndpoint(jedis);
            log.error(this+" mget fail:"+je);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            // The exception is logged with its stack trace and never rethrown, whatever
            // throwJedisException says.
            log.error(this+" mget error:",e);
            conn.invalidateEndpoint(jedis);
        }
        return values;
    }
    
    
    public List<String> hmget(String key, List<String> fields) {
        // Same contract as mget(List): one value per field, in field order, with null for each
        // absent field, and null for the whole list when a failure was swallowed.
        List<String> values=null;
        Endpoint<Jedis> jedis = null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            values = jedis.resourceClient.hmget(key, fields.toArray(new String[fields.size()]));
            
            long cost=System.currentTimeMillis()-start;
            ClientBalancerStatLog.incProcessTime("jedis.hmget", 1, cost);
            // jedis.hmget.len records the number of requested fields in the time slot, mirroring
            // jedis.mget.len.
            ClientBalancerStatLog.incProcessTime("jedis.hmget.len", 1, fields.size());
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hmget, key: " + key+ " fields:" + fields + " result:" + values);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + jedis.ipAddress + " hmget, cost " + cost + " key: " + key+ " fields:" + fields + " result:" + values);
            } 
            
            RedisLog.slowLog(toString(), cost);

            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            conn.invalidateEndpoint(jedis);
            log.error(this+" hmget fail:"+je);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" hmget error:",e);
            conn.invalidateEndpoint(jedis);
        }
        return values;
    }
    
    
    /**
     * 批量查询 hmget，工作原理基于 pipeline
     * @param keys   list item   [key, field]
     * @return
     */
    public List<String> hmget (List<List<String>> keys){
        // This delegates straight to hmgetPipeline. The pairs may name different keys, so the work
        // is one HGET per pair rather than a single HMGET.
        return hmgetPipeline(keys);
    }
    
    
    /**
     * hmget pipeline
     * @param keys list item   [key, field]
     * @return
     */
    public List<String> hmgetPipeline (List<List<String>> keys) {
        // values starts as an empty list, not null. A swallowed failure before the sync returns an
        // empty list, and so does an empty keys list, so the result alone does not tell the two
        // apart.
        List<String> values = new ArrayList<String>();
        Endpoint<Jedis> jedis = null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            Pipeline pipeline = jedis.resourceClient.pipelined();
            for (List<String> pair : keys) {
                // Each inner list needs at least two entries, key first and then field, and any
                // extra entries are ignored. A shorter list throws IndexOutOfBoundsException,
                // which the generic catch logs and swallows.
                String id = pair.get(0);
                String field = pair.get(1);
                // Commands are only queued here; replies are collected by syncAndReturnAll() below.
                pipeline.hget(id, field);
            }
            // syncAndReturnAll returns replies in the order the commands were queued, so values[i]
            // answers keys[i]. For example, the pairs [[u1, name], [u2, age]] queue HGET u1 name
            // and then HGET u2 age, and if u2 has no age field the second entry is null.
            List<Object> result = pipeline.syncAndReturnAll();
            
            // The null branch keeps positions aligned with keys, so a missing field still takes a
            // slot and the output has exactly one entry per pair.
            for (Object o : result){
                if (o != null) {
                    // Jedis has already turned each HGET reply into a String.
                    values.add((String)o);                    
                }else {
                    values.add(null);
                }
            }
            
            long cost=System.currentTimeMillis()-start;
            ClientBalancerStatLog.incProcessTime("jedis.hmgetp", 1, cost);
            // jedis.hmgetp.len records the number of pairs. The slow branch below warns but does
            // not bump jedis.slowget, unlike the single-command reads.
            ClientBalancerStatLog.incProcessTime("jedis.hmgetp.len", 1, keys.size());
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hmget pipeline, keys: " + keys + " result:" + values);
            }else if (cost >= REDIS_SLOW_TIME){
                log.warn(toString() + "_" + jedis.ipAddress + " hmget pipeline, cost " + cost + " keys: " + keys + " result:" + values);
            } 
            
            RedisLog.slowLog(toString(), cost);

            // The endpoint is returned only after syncAndReturnAll has read every queued reply, so
            // the connection goes back to the pool with no replies left unread.
            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            conn.invalidateEndpoint(jedis);
            log.error(this+" hmget fail:"+je);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" hmget error ", e);
            conn.invalidateEndpoint(jedis);
        }
        return values;
    }
    
    
    /**
     * 获取字符串值
     */
    @Override
    public String get(String key) {
        // Returns the stored string, or null when the key is absent. A swallowed failure also
        // returns null, so absence and failure look the same unless throwJedisException is set.
        String value=null;
        Endpoint<Jedis> jedis = null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            value=jedis.resourceClient.get(key);
            
            long cost=System.currentTimeMillis()-start;
            ClientBalancerStatLog.incProcessTime("jedis.get", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " get, key: " + key+ " result:" + value);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + jedis.ipAddress + " get, cost " + cost + " key: " + key + " result:" + value);
            } 
            
            RedisLog.slowLog(toString(), cost);

            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            conn.invalidateEndpoint(jedis);
            log.error(this+" get fail:"+je);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" get error:",e);
            conn.invalidateEndpoint(jedis);
        }
        return value;
    }

    /**
     * 获取hash
     */
    @Override
    public String hget(String key,String field) {
        // Returns null for an absent key or field, and also on a swallowed failure. The field
        // appears in both the debug line and the slow line, so a slow lookup can be traced to one
        // field.
        String value=null;
        Endpoint<Jedis> jedis = null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            value=jedis.resourceClient.hget(key,field);
            long cost=System.currentTimeMillis()-start;
            ClientBalancerStatLog.incProcessTime("jedis.hget", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hget, key: " + key+ " field:" + field + " result:" + value);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + jedis.ipAddress + " hget, cost " + cost + " key: " + key + " field:" + field + " result:" + value);
            } 
            
            RedisLog.slowLog(toString(), cost);

            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            conn.invalidateEndpoint(jedis);
            log.error(this+" hget fail:"+je);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" hget error:",e);
            conn.invalidateEndpoint(jedis);
        }
        return value;
    }
    
    /**
     * 设置
     */
    @Override
    public Boolean set(String key,String value) {
        // The readOnly check comes before any borrowing, so a read-only port never touches the
        // pool for this write.
        if(this.readOnly){
            return readOnlyDefaultBooleanValue;
        }
        String result =null;
        Endpoint<Jedis> jedis = null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            // SET answers a status string rather than a count. The final line turns that into a
            // Boolean.
            result=jedis.resourceClient.set(key, value);
            
            long cost=System.currentTimeMillis()-start;
            ClientBalancerStatLog.incProcessTime("jedis.set", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " set, key: " + key+ " value:" + value + " result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                // The slow-path warning carries the key and the reply but not the value. Values
                // appear only in the debug line and in the error line below.
                log.warn(toString() + "_" + jedis.ipAddress + " set, cost " + cost + " key: " + key + " result:" + result);
            } 
            
            RedisLog.slowLog(toString(), cost);

            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            // The exception text is not appended here, only the key and value. The log line
            // therefore shows what failed to be written but not why, unless the exception is
            // rethrown.
            log.error(this+" set fail: key: "+ key + " value: " + value);
            conn.invalidateEndpoint(jedis);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" set error:",e);
            conn.invalidateEndpoint(jedis);
        }
        // The reply is compared with "OK" without regard to case. A swallowed failure leaves
        // result null and gives false, the same answer readOnly gives.
        return "OK".equalsIgnoreCase(result);
    }

    
    /**
     * set expire
     * set过期时间
     */
    @Override
    public Boolean setex(String key, int expireTime, String value) {
        // A read-only port returns false here and sets neither the value nor the expiry.
        if(this.readOnly){
            return readOnlyDefaultBooleanValue;
        }
        String result =null;
        Endpoint<Jedis> jedis = null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            // expireTime is in seconds, which is what SETEX takes. The value and its time to live
            // are set in a single command, so there is no moment when the key exists without an
            // expiry.
            result=jedis.resourceClient.setex(key, expireTime, value);
            
            long cost=System.currentTimeMillis()-start;
            ClientBalancerStatLog.incProcessTime("jedis.setex", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " setex, key: " + key+ " value:" + value + " result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + jedis.ipAddress + " setex, cost " + cost + " key: " + key + " result:" + result);
            } 
            
            RedisLog.slowLog(toString(), cost);

            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            log.error(this+" setex fail: key: "+ key + " value: " + value);
            conn.invalidateEndpoint(jedis);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" setex error:",e);
            conn.invalidateEndpoint(jedis);
        }
        return "OK".equalsIgnoreCase(result);
    }

    /**
     * 设置hash
     */
    @Override
    public Long hset(String key,String field,String value) {
        // Returns HSET's count: 1 when the field was new and 0 when an existing field was
        // overwritten. A read-only port gets -1, and a swallowed failure gets null.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        Long result=null;
        Endpoint<Jedis> jedis = null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            result=jedis.resourceClient.hset(key, field, value);
            
            long cost=System.currentTimeMillis()-start;
            ClientBalancerStatLog.incProcessTime("jedis.hset", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                // Unlike its neighbours, this debug line also includes the endpoint's ipAddress.
                log.debug(toString() + "_" + jedis.ipAddress + " hset, key: " + key+ " field:" + field + " value:"+value+ " result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + jedis.ipAddress + " hset, cost " + cost + " key: " + key + " field:" + field + " value:"+value+ " result:" + result);
            } 
            
            RedisLog.slowLog(toString(), cost);

            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            log.error(this+" hset fail: key: "+ key + " field: " + field + " value: " + value);
            conn.invalidateEndpoint(jedis);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" hset error:",e);
            conn.invalidateEndpoint(jedis);
        }
        return result;
    }
    
    /**
     * 批量删除hash字段
     */
    public List<Long> hmdelete(String key, List<String> fields) {
        // A read-only port returns an empty list. A failure before any reply also returns an empty
        // list, so an empty result can mean that nothing ran.
        if (this.readOnly) {
            return new ArrayList<Long>();
        }
        List<Long> values = new ArrayList<Long>();
        Endpoint<Jedis> jedis = null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            
            // Each HDEL is queued on the pipeline; replies are collected by syncAndReturnAll() below.
            Pipeline pipeline = jedis.resourceClient.pipelined();
            for (String field : fields) {
                pipeline.hdel(key, field);
            }
            List<Object> result = pipeline.syncAndReturnAll();
            
            // Replies arrive in field order, and each one is the HDEL count for a single field: 1
            // if it was removed, 0 if it was not there. For example, fields [a, b] where only a
            // exists give [1, 0].
            for (Object o : result){
                if (o != null) {
                    // Two reply shapes are handled. A Long is used as it is, and raw bytes are
                    // decoded with SafeEncoder and parsed, so the bytes "1" become 1L. A reply
                    // that is neither a Long nor a byte array, or bytes that are not a number,
                    // throws into the generic catch and leaves the list partly filled.
                    if (o instanceof Long) {
                        values.add((Long)o);
                    }else {
                        values.add(Long.parseLong(SafeEncoder.encode((byte[])o)));                        
                    }
                }else {
                    // A null reply keeps its slot as a null entry, so positions stay aligned with
                    // fields.
                    values.add(null);
                }
            }
            
            long cost=System.currentTimeMillis()-start;
            // This batch records only its time: there is no .len counter, and the slow branch does
            // not bump jedis.slowget.
            ClientBalancerStatLog.incProcessTime("jedis.hmdelp", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hmdelete pipeline, key: " + key + " fields:" + fields + " result:" + values);
            }else if (cost >= REDIS_SLOW_TIME){
                log.warn(toString() + "_" + jedis.ipAddress + " hmdelete pipeline, cost " + cost + " key: " + key + " fields:" + fields + " result:" + values);
            } 
            
            RedisLog.slowLog(toString(), cost);
            
            conn.returnEndpoint(jedis);

        } catch (JedisException je) {
            conn.invalidateEndpoint(jedis);
            log.error(this + " hmdelete fail:" + je);
            if (this.throwJedisException) {
                throw je;
            }
        } catch (Exception e) {
            log.error(this + " hmdelete error ", e);
            conn.invalidateEndpoint(jedis);
        }
        return values;
    }
    
    /**
     * 删除
     */
    @Deprecated
    public Boolean del(String key) {
        // A read-only port returns false without deleting anything. Otherwise DEL's count goes
        // into result, but the return below depends only on whether result is set.
        if(this.readOnly){
            return readOnlyDefaultBooleanValue;
        }
        Long result=null;
        Endpoint<Jedis> jedis = null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            // DEL answers with the number of keys removed, 0 or 1 for a single key. The count is
            // logged, and the return collapses it to a Boolean.
            result=jedis.resourceClient.del(key);
            
            long cost=System.currentTimeMillis()-start;
            ClientBalancerStatLog.incProcessTime("jedis.del", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " del, key: " + key+ " result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + jedis.ipAddress + " del, cost " + cost + " key: " + key + " result:" + result);
            } 
            
            RedisLog.slowLog(toString(), cost);

            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            log.error(this+" del fail: key: "+ key);
            conn.invalidateEndpoint(jedis);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" del error:",e);
            conn.invalidateEndpoint(jedis);
        }
        // True once the server has answered; a swallowed failure leaves result null and gives false.
        return result != null;
    }

    /**
     * 删除hash
     */
    @Override
    public Boolean hdel(String key, String field) {
        // The readOnly check here returns before any encoding, and the byte[] overload repeats the
        // check. Both strings are encoded with CodecHandler, and hdel(byte[], byte[]) does the
        // timing, stats and error handling.
        if(this.readOnly){
            return readOnlyDefaultBooleanValue;
        }
        byte[] bkey=CodecHandler.encode(key);
        byte[] bfield=CodecHandler.encode(field);
        return hdel(bkey,bfield);
    }
    
    /**
     * 自增
     */
    @Override
    public Long incr(String key) {
        // The readOnly check comes before the null check. A null key on a read-only port therefore
        // returns -1, while on a writable port it returns null without borrowing an endpoint.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        if(key==null) return null;
        Long count=null;
        Endpoint<Jedis> jedis = null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            // INCR treats a missing key as 0 and adds 1, so the first call returns 1. A value that
            // is not an integer makes Redis reply with an error, which reaches the catch as a
            // JedisException.
            count=jedis.resourceClient.incr(key);
            
            long cost=System.currentTimeMillis()-start;
            ClientBalancerStatLog.incProcessTime("jedis.inc", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " incr, key: " + key+ " result:" + count);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + jedis.ipAddress + " incr, cost " + cost + " key: " + key + " result:" + count);
            }             
           
            RedisLog.slowLog(toString(), cost);

            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            log.error(this+" incr fail: key: "+ key);
            conn.invalidateEndpoint(jedis);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            // The exception is concatenated into the message rather than passed as a throwable, so
            // only its toString reaches the log, with no stack trace.
            log.error(this+" incr error:"+e);
            conn.invalidateEndpoint(jedis);
        }
        return count;
    }    


    /**
     * hash自增
     */
    @Override
    public Long hincrBy(String key,String field,long value) {
        // value may be negative. A missing field starts at 0, so hincrBy(k, f, 5) on a new field
        // returns 5, and a following hincrBy(k, f, -2) returns 3.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        Long count=null;
        Endpoint<Jedis> jedis = null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            count=jedis.resourceClient.hincrBy(key,field,value);

            long cost=System.currentTimeMillis()-start;
            ClientBalancerStatLog.incProcessTime("jedis.hinc", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hincrBy, key: " + key+ " field:" + field + " value:" + value + " result:" + count);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + jedis.ipAddress + " hincrBy, cost " + cost + " key: " + key + " field:" + field + " value:" + value + " result:" + count);
            }             
           
            RedisLog.slowLog(toString(), cost);

            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            log.error(this+" hincrby fail: key: "+ key + " field: " + field + " value: " + value);
            conn.invalidateEndpoint(jedis);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" hincr error:"+e);
            conn.invalidateEndpoint(jedis);
        }
        return count;
    }

    /**
     * 自减
     */
    @Override
    public Long decr(String key) {
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        // Same order as incr: readOnly first, then the null-key check. A missing key counts as 0,
        // so the first decr returns -1, the same number a read-only port returns.
        if(key==null) return null;
        Long count=null;
        Endpoint<Jedis> jedis = null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            // The stats name is jedis.dec here, and jedis.inc for incr, so these do not share
            // counters with the byte[] overloads, which use jedis.decr and jedis.incr.
            count=jedis.resourceClient.decr(key);
            
            long cost=System.currentTimeMillis()-start;
            ClientBalancerStatLog.incProcessTime("jedis.dec", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " decr, key: " + key+ " result:" + count);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + jedis.ipAddress + " decr, cost " + cost + " key: " + key + " result:" + count);
            }             
           
            RedisLog.slowLog(toString(), cost);

            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            log.error(this+" decr fail: key: "+ key);
            conn.invalidateEndpoint(jedis);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" decr error:"+e);
            conn.invalidateEndpoint(jedis);
        }
        return count;
    }
    
    
    /**
     * 获取所有key
     */
    @Override
    public Set<String> hkeys(String key) {
        // On success the result is the set of field names, empty for a missing key. On a swallowed
        // failure it is null.
        Endpoint<Jedis> jedis = null;
        Set<String> result=null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            result=jedis.resourceClient.hkeys(key);
            
            long cost=System.currentTimeMillis()-start;
            ClientBalancerStatLog.incProcessTime("jedis.hkeys", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hkeys, key: " + key+ " result len:" + result.size());
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + jedis.ipAddress + " hkeys, cost " + cost + " key: " + key + " result len:" + result.size());
            } 
            
            RedisLog.slowLog(toString(), cost);

            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            conn.invalidateEndpoint(jedis);
            log.error(this+" hkeys fail:"+je);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" hkeys error:"+e);
            conn.invalidateEndpoint(jedis);
        }
        return result;
    }
    
    
    /**
     * 获取hvals
     */
    @Override
    public List<String> hvals(String key) {
        Endpoint<Jedis> jedis = null;
        List<String> result=null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            // The Jedis result is copied into a new ArrayList, so the caller can change the
            // returned list without touching the collection Jedis built.
            result=new ArrayList<String>(jedis.resourceClient.hvals(key));
            
            long cost=System.currentTimeMillis()-start;
            ClientBalancerStatLog.incProcessTime("jedis.hvals", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hvals, key: " + key+ " result len:" + result.size());
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + jedis.ipAddress + " hvals, cost " + cost + " key: " + key + " result len:" + result.size());
            } 
            
            RedisLog.slowLog(toString(), cost);

            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            conn.invalidateEndpoint(jedis);
            log.error(this+" hvals fail:"+je);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" hvals error:"+e);
            conn.invalidateEndpoint(jedis);
        }
        return result;
    }


    /**
     * 获取所有hash中的值
     */
    @Override
    public Map<String, String> hgetAll(String key) {
        Endpoint<Jedis> jedis = null;
        Map<String, String> result=null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            // A missing key gives an empty map. null comes back only when a failure was swallowed.
            result=jedis.resourceClient.hgetAll(key);
            
            long cost=System.currentTimeMillis()-start;
            ClientBalancerStatLog.incProcessTime("jedis.hgetAll", 1, cost);
            // jedis.hgetAll.len records the number of fields returned, so large hashes show up in
            // the stats even when the call was fast.
            ClientBalancerStatLog.incProcessTime("jedis.hgetAll.len", 1, result.size());
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hgetAll, key: " + key+ " result len:" + result.size());
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + jedis.ipAddress + " hgetAll, cost " + cost + " key: " + key + " result len:" + result.size());
            } 
            // Each successful call is also logged through ApiLogger with the endpoint address and
            // key, whatever the timing and debug level.
            ApiLogger.info(toString()+"_"+jedis.ipAddress+" hgetAll "+key);
            
            RedisLog.slowLog(toString(), cost);

            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            conn.invalidateEndpoint(jedis);
            log.error(this+" hgetAll fail:"+je);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" hgetAll error:"+e);
            conn.invalidateEndpoint(jedis);
        }
        return result;
    }

    /**
     * 删除整个hash
     */
    public Boolean hdelAll(String key) {
        // The whole key is deleted through del(String), so the answer is true whenever the server
        // replied, even if the key did not exist. del repeats the readOnly check.
        if(this.readOnly){
            return readOnlyDefaultBooleanValue;
        }
        return del(key);
    }

    /**
     * 获取hash的长度
     */
    @Override
    public Long hlen(String key) {
        // HLEN counts the fields in the hash and gives 0 for a missing key. null comes back only
        // on a swallowed failure.
        Endpoint<Jedis> jedis = null;
        Long result=null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            result=jedis.resourceClient.hlen(key);
            
            long cost=System.currentTimeMillis()-start;
            ClientBalancerStatLog.incProcessTime("jedis.hlen", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hlen, key: " + key+ " result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + jedis.ipAddress + " hlen, cost " + cost + " key: " + key + " result:" + result);
            } 
            
            RedisLog.slowLog(toString(), cost);

            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            conn.invalidateEndpoint(jedis);
            log.error(this+" hlen fail:"+je);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" hlen error:"+e);
            conn.invalidateEndpoint(jedis);
        }
        return result;
    }

    @Override
    public Boolean hexists(String key, String field) {
        Endpoint<Jedis> jedis = null;
        // result starts as false rather than null, so a swallowed failure reports the field as
        // absent.
        Boolean result=false;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            result=jedis.resourceClient.hexists(key, field);
            
            long cost=System.currentTimeMillis()-start;
            ClientBalancerStatLog.incProcessTime("jedis.hexist", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hexists, key: " + key+ " field:" + field + " result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + jedis.ipAddress + " hexists, cost " + cost + " key: " + key + " field:" + field + " result:" + result);
            } 
            
            RedisLog.slowLog(toString(), cost);

            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            conn.invalidateEndpoint(jedis);
            log.error(this+" hexists fail:"+je);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" hexists error:"+e);
            conn.invalidateEndpoint(jedis);
        }
        return result;
    }
    
    /**
     * 批量exists
     */
    public List<Boolean> hmexists(String key, List<String> fields) {
        // This only reads, so readOnly is not checked. values starts empty: a failure before the
        // sync returns an empty list, while success returns one Boolean per field in field order.
        List<Boolean> values=new ArrayList<Boolean>();
        Endpoint<Jedis> jedis = null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            
            Pipeline pipeline = jedis.resourceClient.pipelined();
            for (String field : fields) {
                // Every HEXISTS is queued on one pipeline and read back with one sync, so a batch
                // of n fields costs one round trip instead of n.
                pipeline.hexists(key, field);
            }
            List<Object> result = pipeline.syncAndReturnAll();
            
            for (Object o : result){
                if (o != null) {
                    // Jedis has already turned each HEXISTS reply into a Boolean.
                    values.add((Boolean)o);
                }else {
                    values.add(null);
                }
            }
            
            long cost=System.currentTimeMillis()-start;
            ClientBalancerStatLog.incProcessTime("jedis.hmexist", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString () + " hmexists pipeline, key: " + key + " fields:" + fields + " result:" + values);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + jedis.ipAddress + " hmexists pipeline, cost " + cost + " key: " + key + " fields:" + fields + " result:" + values);
            } 
            
            RedisLog.slowLog(toString(), cost);
            
            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            conn.invalidateEndpoint(jedis);
            log.error(this+" hmexists fail:"+je);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" hmexists error ", e);
            conn.invalidateEndpoint(jedis);
        }
        return values;
    }
    

    public static void main(String[] args){
    }
    
    /**
     * A JedisException from this method always reaches the caller, wrapped with toString() in
     * front, and the endpoint is invalidated in the finally block. throwJedisException is not
     * consulted.
     */
    public Boolean set(byte[] key, byte[] value) {
        if(this.readOnly){
            return readOnlyDefaultBooleanValue;
        }
        
        String result = null;
        // isBroken tells the finally block whether to return the endpoint or invalidate it. Only
        // the JedisException branch sets it, so any other runtime exception escapes with the
        // endpoint returned to the pool as usable.
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            // beginTime is taken before borrowEndpoint, so cost includes any wait for a pooled
            // connection.
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result = j.resourceClient.set(key, value);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.set", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                // CodecHandler.toStr runs only inside the branch that writes a line, so nothing is
                // converted to text when no line is logged.
                log.debug(toString() + " set, key: " + CodecHandler.toStr(key)+ " value:" + CodecHandler.toStr(value));
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " set, cost " + cost + "  key: " + CodecHandler.toStr(key)+ " value:" + CodecHandler.toStr(value));
            }
        }catch(JedisException e){
            isBroken=true;
            // The new message is toString() followed by the original exception's toString. The
            // original is not attached as a cause, so its stack trace does not travel with the new
            // exception.
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        // A successful SET replies "OK", which gives true. Exceptions leave the method before this
        // line, so false here comes only from readOnly or some other reply.
        return "OK".equalsIgnoreCase(result);
    }
    

    @Override
    public Boolean set(String key, byte[] value) {
        // Only the key is encoded. The value bytes go to Redis as given, through set(byte[],
        // byte[]), which does the readOnly check, timing and error handling.
        byte[] bkey=CodecHandler.encode(key);
        return set(bkey,value);
    }
    

    @Override
    public Boolean set(String key, Number value) {
        // The Number is encoded by CodecHandler and stored through set(String, byte[]). Reading it
        // back needs the matching CodecHandler decoding, not a plain get(String).
        byte[] bvalue=CodecHandler.encode(value);
        return set(key, bvalue);
    }
    

    @Override
    public <T extends Serializable> Boolean set(String key, T value) {
        // The object is encoded by CodecHandler and stored through set(String, byte[]). A
        // JedisException propagates as it does for the byte[] form.
        byte[] bvalue=CodecHandler.encode(value);
        return set(key, bvalue);
    }
    

    public byte[] get(byte[] key) {
        // Returns the raw bytes, or null for a missing key. Both log branches test result for null
        // before converting it to text.
        byte[] result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result = j.resourceClient.get(key);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.get", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " get, key: " + CodecHandler.toStr(key)+ " result:" + (result==null ? null : CodecHandler.toStr(result)));
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " get, cost " + cost + "  key: " + CodecHandler.toStr(key)+ " result:" + (result==null ? null : CodecHandler.toStr(result)));
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }
    
    public Boolean exists(byte[] key) {
        // This only reads, so readOnly is not checked. EXISTS gives true or false for the key, and
        // any JedisException propagates wrapped.
        Boolean result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result = j.resourceClient.exists(key);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.exists", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " exists, key: " + CodecHandler.toStr(key)+ " result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " exists, cost " + cost + "  key: " + CodecHandler.toStr(key)+ " result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }
    
    @Override
    public Boolean exists(String key) {
        // The key is encoded with CodecHandler, so it matches keys stored by the encoded set and
        // hset overloads, and is passed to exists(byte[]).
        byte[] bkey=CodecHandler.encode(key);
        return this.exists(bkey);
    }

    public Long del(byte[]... keys) {
        // All given keys are deleted in one DEL, and the result is how many of them existed. Three
        // keys of which two exist give 2. A read-only port returns -1.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.del(keys);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.del", 1, cost);
            // jedis.del.len gets keys.length in the time slot, so it tracks how many keys each
            // call asked to delete.
            ClientBalancerStatLog.incProcessTime("jedis.del.len", 1, keys.length);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " del, keys: " + CodecHandler.toString(keys)+ " result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " del, cost " + cost + "  keys: " + CodecHandler.toString(keys)+ " result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }
    
    @Override
    public Long del(String... keys) {
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        
        // Each key is encoded with CodecHandler in order into a parallel byte[][], so the
        // multi-key DEL runs once. The readOnly check here saves the encoding, and the byte[]
        // overload checks again.
        byte[][] bkeys=new byte[keys.length][];
        for(int i=0;i < bkeys.length;i++){
            bkeys[i]=CodecHandler.encode(keys[i]);
        }
        return this.del(bkeys);
    }

    public List<byte[]> mget(byte[]... keys) {
        // One value per key, in key order, with null wherever a key is missing. Any JedisException
        // is rethrown wrapped.
        List<byte[]> result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.mget(keys);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.mget", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " mget, keys: " + CodecHandler.toString(keys)+ " result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " mget, cost " + cost + "  key: " + CodecHandler.toString(keys)+ " result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    @Deprecated
    public Map<String, String> mgetMap(String... keys) {
        // This goes through mget(String...), which rethrows JedisExceptions. Keys and replies are
        // paired by position: keys [a, b] with replies ["1", null] give {a="1", b=null}, so
        // missing keys still appear in the map with null values.
        List<String> ret=this.mget(keys);
        Map<String, String> map=null;
        if(ret !=  null){
            map=new HashMap<String, String>();
            for(int i =0;i < keys.length;i++){
                map.put(keys[i], ret.get(i));
            }
        }
        return map;
    }
    
    
    public Boolean mset(byte[]... keysvalues) {
        // keysvalues alternates key, value, key, value, as MSET expects, and every pair is written
        // in one command. A read-only port returns false.
        if(this.readOnly){
            return readOnlyDefaultBooleanValue;
        }
        
        String result =null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.mset(keysvalues);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.mset", 1, cost);
            // jedis.mset.len gets keysvalues.length, which counts keys and values together, so
            // three pairs record 6.
            ClientBalancerStatLog.incProcessTime("jedis.mset.len", 1, keysvalues.length);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " mset, keys: " + CodecHandler.toString(keysvalues)+ " result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " mset, cost " + cost + "  key: " + CodecHandler.toString(keysvalues)+ " result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return "OK".equalsIgnoreCase(result);
    }
    
    
    public Boolean mset(String... keysvalues) {
        // Each string is encoded with CodecHandler in place, which keeps the alternating key/value
        // order for the byte[] overload. That overload does the readOnly check.
        byte[][] bkeysvalues=new byte[keysvalues.length][];
        for(int i=0;i < keysvalues.length;i++){
            bkeysvalues[i]=CodecHandler.encode(keysvalues[i]);
        }
        return this.mset(bkeysvalues);
    }

    @Override
    public Boolean mset(Map<byte[], byte[]> keyValueMap) {
        // The array is twice the map size and is filled with the key and then the value of each
        // entry. A map {k1=v1, k2=v2} becomes [k1, v1, k2, v2] in the map's iteration order. The
        // readOnly check happens in the byte[] overload.
        byte[][] bkeysvalues=new byte[keyValueMap.size()*2][];
        int i=0;
        for(Map.Entry<byte[], byte[]> e:keyValueMap.entrySet()){
            bkeysvalues[i++]=e.getKey();
            bkeysvalues[i++]=e.getValue();
        }
        return this.mset(bkeysvalues);
    }
    

    public Long decrBy(byte[] key, long integer) {
        // Subtracts integer from the counter and returns the new value, so decrBy(k, 3) on a
        // missing key returns -3. A negative integer adds instead.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.decrBy(key, integer);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.decrBy", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " decrBy, keys: " + CodecHandler.toStr(key)+ " result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " decrBy, cost " + cost + "  key: " + CodecHandler.toStr(key)+ " result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }
    
    @Override
    public Long decrBy(String key, long integer) {
        // The key is encoded with CodecHandler and decrBy(byte[], long) does the rest, including
        // the readOnly check.
        byte[] bkey=CodecHandler.encode(key);
        return this.decrBy(bkey,integer);
    }

    public Long decr(byte[] key) {
        // Rethrowing counterpart of decr(String). It has no null-key check, and its time goes to
        // jedis.decr rather than jedis.dec.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result = j.resourceClient.decr(key);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.decr", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " decr, key: " + CodecHandler.toStr(key)+ " result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " decr, cost " + cost + "  key: " + CodecHandler.toStr(key)+ " result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    public Long incrBy(byte[] key, long integer) {
        // Adds integer to the counter and returns the new value. A missing key starts at 0, so
        // incrBy(k, 10) returns 10 the first time.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.incrBy(key, integer);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.incrBy", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " incrBy, key: " + CodecHandler.toStr(key)+ " result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " incrBy, cost " + cost + "  key: " + CodecHandler.toStr(key)+ " result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }
    
    @Override
    public Long incrBy(String key, long integer) {
        // The key is encoded with CodecHandler and incrBy(byte[], long) does the readOnly check
        // and the rest.
        byte[] bkey=CodecHandler.encode(key);
        return this.incrBy(bkey,integer);
    }

    public Long incr(byte[] key) {
        // Rethrowing counterpart of incr(String). It has no null-key check, and its time goes to
        // jedis.incr rather than jedis.inc.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.incr(key);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.incr", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " incr, key: " + CodecHandler.toStr(key)+ " result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " incr, cost " + cost + "  key: " + CodecHandler.toStr(key)+ " result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public Long hset(byte[] key, byte[] field, byte[] value) {
        // Returns HSET's count, 1 for a new field and 0 for an overwritten one. A read-only port
        // gets -1, and JedisExceptions are rethrown wrapped rather than swallowed.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.hset(key, field, value);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.hset", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hset, key: " + CodecHandler.toStr(key)+ " field:"+ CodecHandler.toString(new byte[][]{field}) +" value:" + CodecHandler.toStr(value));
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " hset, cost " + cost + "  key: " + CodecHandler.toStr(key)+ " field:"+CodecHandler.toString(new byte[][]{field}) + " value:" + CodecHandler.toStr(value));
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public Long hset(String key, String field, byte[] value) {
        // Key and field are both encoded with CodecHandler, while the value bytes pass through
        // unchanged to hset(byte[], byte[], byte[]).
        byte[] bkey=CodecHandler.encode(key);
        byte[] bfield=CodecHandler.encode(field);
        return this.hset(bkey, bfield,value);
    }

    @Override
    public Long hset(String key, String field, Number value) {
        // The Number is encoded by CodecHandler and then takes the byte[] value path, which does
        // the readOnly check.
        byte[] bvalue=CodecHandler.encode(value);
        return this.hset(key, field,bvalue);
    }

    @Override
    public <T extends Serializable> Long hset(String key, String field, T value) {
        // The Serializable value is encoded by CodecHandler and then takes the byte[] value path,
        // which does the readOnly check.
        byte[] bvalue=CodecHandler.encode(value);
        return this.hset(key, field,bvalue);
    }

    @Override
    public byte[] hget(byte[] key, byte[] field) {
        // Returns the raw field bytes, or null when the key or field is absent. Neither log line
        // includes the returned value.
        byte[] result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.hget(key, field);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.hget", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hget, key: " + CodecHandler.toStr(key)+ " field:"+ CodecHandler.toString(new byte[][]{field}));
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " hget, cost " + cost + "  key: " + CodecHandler.toStr(key) + " field:"+CodecHandler.toString(new byte[][]{field}));
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public Boolean hmset(String key, Map<String, String> keyValueMap) {
        // Writes every field/value pair of the map in one HMSET and returns true on "OK". The log
        // lines carry neither key nor fields, only the timing.
        if(this.readOnly){
            return readOnlyDefaultBooleanValue;
        }
        
        String result =null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.hmset(key, keyValueMap);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.hmset", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hmset");
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " hmset, cost " + cost);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return "OK".equalsIgnoreCase(result);
    }

    public List<byte[]> hmget(byte[] key, byte[]... fields) {
        // One entry per requested field, in field order, with null for each field that is missing.
        // A JedisException is rethrown wrapped.
        List<byte[]> result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.hmget(key, fields);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.hmget", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hget, key: " + CodecHandler.toStr(key)+ " fields:"+ CodecHandler.toString(fields));
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " hget, cost " + cost + "  key: " + CodecHandler.toStr(key) + " fields:"+CodecHandler.toString(fields));
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public List<String> hmget(String key, String... fields) {
        // This shares the jedis.hmget counter with hmget(String, List), but rethrows
        // JedisExceptions instead of consulting throwJedisException.
        List<String> result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.hmget(key, fields);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.hmget", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hget, key: " + key+ " fields:"+ fields);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " hget, cost " + cost + "  key: " + key + " fields:"+fields);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    public Long hincrBy(byte[] key, byte[] field, long value) {
        // The bytes are turned back into strings with CodecHandler.toStr and passed to
        // hincrBy(String, String, long). This overload therefore takes that method's readOnly
        // check and its swallow-or-rethrow handling, rather than always rethrowing.
        String skey = CodecHandler.toStr(key);
        String sfield = CodecHandler.toStr(field);
        return hincrBy(skey, sfield, value);
    }

    public Boolean hdel(byte[] bkey, byte[] bfield) {
        if(this.readOnly){
            return readOnlyDefaultBooleanValue;
        }
        Long result=null;
        Endpoint<Jedis> jedis = null;
        // The string forms of key and field are built before the try and serve only the log lines.
        // The command itself is sent with the original bytes.
        String key = CodecHandler.toStr(bkey);
        String field = CodecHandler.toStr(bfield);
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            result=jedis.resourceClient.hdel(bkey, bfield);
            
            long cost=System.currentTimeMillis()-start;
            ClientBalancerStatLog.incProcessTime("jedis.hdel", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hdel, key: " + key+ " field:" + field + " result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + jedis.ipAddress + " hdel, cost " + cost + " key: " + key + " field:" + field + " result:" + result);
            } 
            
            RedisLog.slowLog(toString(), cost);

            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            log.error(this+" hdel fail: key: "+ key + " field: " + field);
            conn.invalidateEndpoint(jedis);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" hdel error:"+e);
            conn.invalidateEndpoint(jedis);
        }
        // True only when the field was there; a swallowed failure leaves result null and gives false.
        return result != null && result > 0;
     
    }

    public Long hlen(byte[] key) {
        // Field count of the hash, 0 for a missing key. Unlike hlen(String), a JedisException here
        // is always rethrown.
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.hlen(key);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.hlen", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hlen, key: " + CodecHandler.toStr(key)+" result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " hlen, cost " + cost + "  key: " + CodecHandler.toStr(key)+" result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }


    public Set<byte[]> hkeys(byte[] key) {
        // Field names as raw bytes. The slow-path warning is labelled hget, so slow hkeys calls
        // show under that label in the log.
        Set<byte[]> result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.hkeys(key);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.hkeys", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hkeys, key: " + CodecHandler.toStr(key));
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " hget, cost " + cost + "  key: " + CodecHandler.toStr(key));
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    public List<byte[]> hvals(byte[] key) {
        // Unlike hvals(String), the list from Jedis is returned as it is, without a copy.
        List<byte[]> result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.hvals(key);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.hvals", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hvals, key: " + CodecHandler.toStr(key)+" result:" + CodecHandler.toString(result));
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " hvals, cost " + cost + "  key: " + CodecHandler.toStr(key)+" result:" + CodecHandler.toString(result));
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public Map<byte[], byte[]> hgetAll(byte[] key) {
        // Returns the whole hash as raw bytes, and an empty map for a missing key.
        Map<byte[], byte[]> result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.hgetAll(key);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            // The counter name is jedis.hgetall in lower case, so it is counted apart from
            // jedis.hgetAll, which the String overload uses.
            ClientBalancerStatLog.incProcessTime("jedis.hgetall", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hgetall, key: " + CodecHandler.toStr(key));
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " hgetall, cost " + cost + "  key: " + CodecHandler.toStr(key));
            }
            // Each successful call is also logged through ApiLogger with the decoded key, as in
            // hgetAll(String).
            ApiLogger.info(toString()+"_"+j.ipAddress+" hgetAll "+CodecHandler.toStr(key));
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    public Long rpush(byte[] key, byte[] value) {
        // Appends one value at the tail and returns the list length after the push. A missing key
        // is created, so the first push returns 1.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.rpush(key, value);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.rpush", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " rpush, key: " + CodecHandler.toStr(key)+ " value:"+CodecHandler.toStr(value));
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " rpush, cost " + cost + "  key: " + CodecHandler.toStr(key) + " value:"+CodecHandler.toStr(value));
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public Long rpush(String key, byte[] value) {
        byte[] bkey=CodecHandler.encode(key);
        return this.rpush(bkey,value);
    }

    @Override
    public Long rpush(String key, String value) {
        byte[] bvalue=CodecHandler.encode(value);
        // The chain runs rpush(String, String), then rpush(String, byte[]), then rpush(byte[],
        // byte[]): the value is encoded here, the key one step later, and only the last step talks
        // to Redis.
        return this.rpush(key,bvalue);
    }

    @Override
    public Long rpush(String key, Number value) {
        byte[] bvalue=CodecHandler.encode(value);
        return this.rpush(key, bvalue);
    }

    @Override
    public <T extends Serializable> Long rpush(String key, T value) {
        byte[] bvalue=CodecHandler.encode(value);
        return this.rpush(key, bvalue);
    }

    @Override
    public Long rpush(String key, Collection<String> values) {
        // All values go in one RPUSH in the collection's iteration order, so [a, b] appends a and
        // then b, leaving b at the tail. The stats use the name jedis.rpushx.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            // The collection is copied to an array because the Jedis call takes varargs. Values
            // are sent as strings, without CodecHandler encoding.
            result=j.resourceClient.rpush(key, values.toArray(new String[values.size()]));
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.rpushx", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " rpushx, key: " + key+ " value:"+MatrixCollectionUtils.argsJoiner.join(values));
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " rpushx, cost " + cost + "  key: " + key + " value:"+MatrixCollectionUtils.argsJoiner.join(values));
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    public Long lpush(byte[] key, byte[] value) {
        // Inserts one value at the head and returns the new length. A read-only port returns -1.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.lpush(key, value);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.lpush", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " lpush, key: " + CodecHandler.toStr(key)+ " value:"+CodecHandler.toStr(value));
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " lpush, cost " + cost + "  key: " + CodecHandler.toStr(key) + " value:"+CodecHandler.toStr(value));
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public Long lpush(String key, byte[] value) {
        byte[] bkey=CodecHandler.encode(key);
        return this.lpush(bkey,value);
    }

    @Override
    public Long lpush(String key, String value) {
        byte[] bvalue=CodecHandler.encode(value);
        return this.lpush(key, bvalue);
    }

    @Override
    public Long lpush(String key, Number value) {
        byte[] bvalue=CodecHandler.encode(value);
        return this.lpush(key, bvalue);
    }

    @Override
    public Long lpush(String key, Collection<String> values) {
        // A read-only port returns -1 before the collection is read.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            // LPUSH inserts each value at the head in turn, so [a, b] leaves b first and a second,
            // the reverse of the collection's order.
            result=j.resourceClient.lpush(key, values.toArray(new String[values.size()]));
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.lpushx", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " lpushx, key: " + key+ " value:"+MatrixCollectionUtils.argsJoiner.join(values));
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " lpushx, cost " + cost + "  key: " + key + " value:"+MatrixCollectionUtils.argsJoiner.join(values));
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public <T extends Serializable> Long lpush(String key, T value) {
        byte[] bvalue=CodecHandler.encode(value);
        return this.lpush(key, bvalue);
    }

    @Override
    public String lpop(String key) {
        // Removes and returns the head element, or null for an empty or missing list. readOnly is
        // not consulted here.
        String result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.lpop(key);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.lpop", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " lpop, key: " + key+" result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " lpop, cost " + cost + "  key: " + key+" result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public String rpop(String key) {
        // Removes and returns the tail element, or null for an empty or missing list. readOnly is
        // not consulted here.
        String result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.rpop(key);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.rpop", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " rpop, key: " + key+" result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " rpop, cost " + cost + "  key: " + key+" result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    public Long llen(byte[] key) {
        // Length of the list, 0 for a missing key.
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.llen(key);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.llen", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " llen, key: " + CodecHandler.toStr(key)+" result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " llen, cost " + cost + "  key: " + CodecHandler.toStr(key)+" result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public Long llen(String key) {
        byte[] bkey=CodecHandler.encode(key);
        return this.llen(bkey);
    }

    @Override
    public List<byte[]> lrange(byte[] key, int start, int end) {
        // start and end are inclusive indexes and may be negative to count back from the tail. 0
        // and -1 return the whole list, and 0 and 9 return at most ten elements.
        List<byte[]>result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.lrange(key, start, end);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.lrange", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " lrange, key: " + CodecHandler.toStr(key)+ " result:" + CodecHandler.toString(result));
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " lrange, cost " + cost + "  key: " + CodecHandler.toStr(key)+ " result:" + CodecHandler.toString(result));
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public List<String> lrange(String key, int start, int end) {
        // Same range rules as the byte[] form, and it shares the jedis.lrange counter with it.
        List<String>result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.lrange(key, start, end);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.lrange", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " lrange, key: " + key+ " result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " lrange, cost " + cost + "  key: " + key+ " result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    public Boolean ltrim(byte[] key, int start, int end) {
        // Keeps the elements from start to end, inclusive, and drops the rest, so ltrim(k, 0, 99)
        // caps a list at its first 100 elements. Returns true on "OK", and false for a read-only
        // port.
        if(this.readOnly){
            return readOnlyDefaultBooleanValue;
        }
        
        String result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.ltrim(key, start, end);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.ltrim", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " ltrim, key: " + CodecHandler.toStr(key)+ " start:" + start + ", end:"+end);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " ltrim, cost " + cost + "   key: " + CodecHandler.toStr(key)+ " start:" + start + ", end:"+end);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return "OK".equalsIgnoreCase(result);
    }

    @Override
    public Boolean ltrim(String key, int start, int end) {
        // This repeats the byte[] logic rather than delegating, so a change to trimming has to be
        // made in both methods.
        if(this.readOnly){
            return readOnlyDefaultBooleanValue;
        }
        
        String result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.ltrim(key, start, end);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.ltrim", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " ltrim, key: " + key+ " start:" + start + ", end:"+end);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " ltrim, cost " + cost + "   key: " + key+ " start:" + start + ", end:"+end);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return "OK".equalsIgnoreCase(result);
    }

    public byte[] lindex(byte[] key, int index) {
        // Index 0 is the head and -1 the tail. An index outside the list gives null.
        byte[] result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.lindex(key, index);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.lindex", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " lindex, key: " + CodecHandler.toStr(key)+ " index:" + index);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " lindex, cost " + cost + "   key: " + CodecHandler.toStr(key)+ " index:" + index);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public String lindex(String key, int index) {
        // Same index rules as the byte[] form, with the result as a String.
        String result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.lindex(key, index);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.lindex", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " lindex, key: " + key+ " index:" + index);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " lindex, cost " + cost + "   key: " + key+ " index:" + index);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    public Boolean lset(byte[] key, int index, byte[] value) {
        // Overwrites the element at index. An index out of range makes Redis reply with an error,
        // which reaches the caller as a wrapped JedisException.
        if(this.readOnly){
            return readOnlyDefaultBooleanValue;
        }
        
        String result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.lset(key, index, value);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.lset", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " lset, key: " + CodecHandler.toStr(key)+ " index:" + index+", value:"+CodecHandler.toStr(value));
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " lset, cost " + cost + " key: " + CodecHandler.toStr(key)+ " index:" + index+", value:"+CodecHandler.toStr(value));
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return "OK".equalsIgnoreCase(result);
    }

    @Override
    public Boolean lset(String key, int index, byte[] value) {
        byte[] bkey=CodecHandler.encode(key);
        return this.lset(bkey, index, value);
    }

    @Override
    public Boolean lset(String key, int index, String value) {
        // The chain runs lset(String, int, String), then lset(String, int, byte[]), then
        // lset(byte[], int, byte[]). CodecHandler encodes the value here and the key in the middle
        // step.
        byte[] bvalue=CodecHandler.encode(value);
        return this.lset(key, index, bvalue);
    }

    @Override
    public Boolean lset(String key, int index, Number value) {
        byte[] bvalue=CodecHandler.encode(value);
        return this.lset(key, index, bvalue);
    }

    @Override
    public <T extends Serializable> Boolean lset(String key, int index, T value) {
        byte[] bvalue=CodecHandler.encode(value);
        return this.lset(key, index, bvalue);
    }

    public Long lrem(byte[] key, int count, byte[] value) {
        // count sets direction and limit: positive removes that many matches from the head,
        // negative removes from the tail, and 0 removes every match. The result is how many were
        // removed, so count 2 on [x, y, x, x] removes the first two x values and returns 2.
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.lrem(key, count, value);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.lrem", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " lrem, key: " + CodecHandler.toStr(key)+ " count:"+count+ ", value:"+CodecHandler.toStr(value));
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " lrem, cost " + cost + " key: " + CodecHandler.toStr(key)+ " index:" + count+", value:"+CodecHandler.toStr(value));
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public Long lrem(String key, int count, byte[] value) {
        // The key is encoded with CodecHandler and lrem(byte[], int, byte[]) sends the command.
        byte[] bkey=CodecHandler.encode(key);
        return this.lrem(bkey, count, value);
    }

    @Override
    public Long lrem(String key, int count, String value) {
        byte[] bvalue=CodecHandler.encode(value);
        return this.lrem(key, count, bvalue);
    }

    @Override
    public Long lrem(String key, int count, Number value) {
        byte[] bvalue=CodecHandler.encode(value);
        return this.lrem(key, count, bvalue);
    }

    @Override
    public <T extends Serializable> Long lrem(String key, int count, T value) {
        byte[] bvalue=CodecHandler.encode(value);
        return this.lrem(key, count, bvalue);
    }
    
    /**
     * 清空当前库
     */
    public String flushDB(){
        // A read-only port returns null here, before borrowing.
        if(this.readOnly){
            return null;
        }
        String result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            j = conn.borrowEndpoint();
            // Returns FLUSHDB's raw reply with no timing or logging, unlike flush(), which logs
            // the reply and turns it into a Boolean.
            result=j.resourceClient.flushDB();
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public List<String> mget(String... keys) {
        // mgetMap relies on this method. It returns values in key order with null for missing keys
        // and rethrows JedisExceptions wrapped.
        List<String> result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.mget(keys);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.mget", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " lset, keys: " + keys);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " lset, cost " + cost+" keys: "+ keys);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    //=================================set=========================================
    
    @Override
    public Long sadd(byte[] key, byte[] member) {
        // Returns 1 when the member was added and 0 when it was already in the set. Slow calls
        // bump jedis.slowSadd instead of jedis.slowget.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.sadd(key, member);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.sadd", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " sadd, key: " + CodecHandler.toStr(key)+ " value:"+CodecHandler.toStr(member));
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowSadd");
                log.warn(toString() + "_" + j.ipAddress + " sadd, cost " + cost + "  key: " + CodecHandler.toStr(key) + " member:"+CodecHandler.toStr(member));
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public Long sadd(String key, String member) {
        // Both key and member are encoded with CodecHandler, so members stored here are
        // CodecHandler bytes.
        return sadd(CodecHandler.encode(key),CodecHandler.encode(member));
    }

    @Override
    public Long srem(byte[] key, byte[] member) {
        // Returns 1 when the member was removed and 0 when it was absent. Slow calls bump
        // jedis.slowSrem.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.srem(key, member);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.srem", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " srem, key: " + CodecHandler.toStr(key)+ " value:"+CodecHandler.toStr(member));
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowSrem");
                log.warn(toString() + "_" + j.ipAddress + " srem, cost " + cost + "  key: " + CodecHandler.toStr(key)+ " member:" + CodecHandler.toStr(member));
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public Long srem(String key, String memeber) {
        return this.srem(CodecHandler.encode(key), CodecHandler.encode(memeber));
    }

    @Override
    public byte[] spop(byte[] key) {
        // Removes and returns one random member, or null when the set is empty or missing.
        // readOnly is not consulted.
        byte[] result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.spop(key);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.spop", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " spop, key: " + CodecHandler.toStr(key)+ " value:"+CodecHandler.toStr(result));
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowSpop");
                log.warn(toString() + "_" + j.ipAddress + " spop, cost " + cost + "  key: " + CodecHandler.toStr(key) + " value:"+CodecHandler.toStr(result));
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public String spop(String key) {
        // The popped bytes are turned back by CodecHandler.decode and cast to String. A member
        // whose decoded form is not a String throws ClassCastException here.
        return (String)CodecHandler.decode(spop(CodecHandler.encode(key)));
    }

    @Override
    public Long scard(byte[] key) {
        // Number of members, 0 for a missing key. Slow calls bump jedis.slowScard.
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.scard(key);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.scard", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " scard, key: " + CodecHandler.toStr(key)+ " value:"+result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowScard");
                log.warn(toString() + "_" + j.ipAddress + " scard, cost " + cost + "  key: " + CodecHandler.toStr(key)+ " count:"+result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public Long scard(String key) {
        return scard(CodecHandler.encode(key));
    }

    @Override
    public Set<String> smembers(String key) {
        // Returns every member. Its time is recorded under jedis.scard and its log lines use the
        // scard label, so in stats and logs its calls appear together with scard's.
        Set<String> result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.smembers(key);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.scard", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " scard, key: " + key+ " value:"+result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowScard");
                log.warn(toString() + "_" + j.ipAddress + " scard, cost " + cost + "  key: " + key+ " count:"+result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public Boolean sismember(String key, String member) {
        // Reports whether member is in the set. Like smembers, it records its time under
        // jedis.scard.
        Boolean result = false;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.sismember(key,member);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.scard", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " scard, key: " + key+ " value:"+result);
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowScard");
                log.warn(toString() + "_" + j.ipAddress + " scard, cost " + cost + "  key: " + key+ " count:"+result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }
    
    //================================zset==========================================

    /**
     * zadd
     */
    @Override
    public Long zadd(String key, double score, String member) {
        // Returns 1 when the member is new and 0 when only its score changed, -1 for a read-only
        // port. The sorted-set methods record stats through StatLog rather than
        // ClientBalancerStatLog.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        Long result=null;
        Endpoint<Jedis> jedis = null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            result=jedis.resourceClient.zadd(key, score, member);
            
            long cost=System.currentTimeMillis()-start;
            // The warn lines in the sorted-set methods leave out the endpoint ipAddress that the
            // other methods include.
            StatLog.incProcessTime("jedis.zadd", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " zadd, key: " + key+ " score:" + score + ", member:"+member + " result:"+ result);
            }else if (cost >= REDIS_SLOW_TIME){
                StatLog.inc("jedis.slowget");
                log.warn(toString()+ " zadd, cost " + cost + " key: " + key+ " score:" + score + ", member:"+member + " result:"+ result);
            } 
            
            RedisLog.slowLog(toString(), cost);

            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            // Only key, score and member are logged here, not the exception, which is rethrown
            // only when throwJedisException is set.
            log.error(this+" zadd fail: key: "+ key + " score:" + score + ", member:"+member);
            conn.invalidateEndpoint(jedis);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" set error:",e);
            conn.invalidateEndpoint(jedis);
        }
        return result;
    }

    @Override
    public Long zadd(String key, Map<String, Double> scoreMembers) {
        // A read-only port returns -1 before the map is read or logged.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        Long result=null;
        Endpoint<Jedis> jedis = null;
        long start=System.currentTimeMillis();
        try{
            jedis=conn.borrowEndpoint();
            // All member/score pairs in the map go out in one ZADD, and the result counts only
            // members that were new. For {a=1.0, b=2.0} where a already exists, the call returns 1
            // and updates a's score.
            result=jedis.resourceClient.zadd(key, scoreMembers);
            
            long cost=System.currentTimeMillis()-start;
            StatLog.incProcessTime("jedis.zadd", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                // mapJoiner renders the map for the log lines, so the whole map is turned into a
                // string whenever a line is written.
                log.debug(toString() + " zadd, key: " + key+ " scoreMembers:" + MatrixCollectionUtils.mapJoiner.join(scoreMembers) + " result:"+ result);
            }else if (cost >= REDIS_SLOW_TIME){
                StatLog.inc("jedis.slowget");
                log.warn(toString()+ " zadd, cost " + cost + " key: " + key+ " scoreMembers:" + MatrixCollectionUtils.mapJoiner.join(scoreMembers) + " result:"+ result);
            } 
            
            RedisLog.slowLog(toString(), cost);

            conn.returnEndpoint(jedis);

        }catch(JedisException je){
            log.error(this+" zadd fail: key: "+ key + " scoreMembers:" + MatrixCollectionUtils.mapJoiner.join(scoreMembers));
            conn.invalidateEndpoint(jedis);
            if (this.throwJedisException) {
                throw je;
            }
        }catch(Exception e){
            log.error(this+" set error:",e);
            conn.invalidateEndpoint(jedis);
        }
        return result;
    }

    /**
     * zrem
     */
    @Override
    public Long zrem(String key, String member) {
        // Returns 1 when the member was removed and 0 when it was absent. A read-only port returns
        // -1.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.zrem(key, member);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            StatLog.incProcessTime("jedis.zrem", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " zrem, key: " + key+ " member:"+member);
            }else if (cost >= REDIS_SLOW_TIME){
                StatLog.inc("jedis.slowget");
                log.warn(toString() + " zrem, cost " + cost + " key: " + key+ " member:"+member);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    /**
     * zremrangeByScore
     */
    @Override
    public Long zremrangeByScore(String key, double start, double end) {
        // Removes members whose score lies between start and end, both inclusive, and returns how
        // many were removed. With scores a=1, b=5, c=9, start 1 and end 5 remove a and b and
        // return 2.
        if(this.readOnly){
            return readOnlyDefaultLongValue;
        }
        
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.zremrangeByScore(key, start, end);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            StatLog.incProcessTime("jedis.zremrangeByScore", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " zremrangeByScore, key: " + key+" result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                StatLog.inc("jedis.slowget");
                log.warn(toString() + " zremrangeByScore, cost " + cost + " key: " + key+" result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    /**
     * zincrby
     */
    @Override
    public double zincrby(String key, double score,String member) {
        // The return type is the primitive double, so this boxed default is unboxed to -1.0 for a
        // read-only port.
        if(this.readOnly){
            return readOnlyDefaultDoubleValue;
        }
        
        Double result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.zincrby(key, score, member);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            StatLog.incProcessTime("jedis.zincrby", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " zincrby, key: " + key+ " member:" + member + " result:"+ result);
            }else if (cost >= REDIS_SLOW_TIME){
                StatLog.inc("jedis.slowget");
                log.warn(toString() + " zincrby, cost " + cost + "  key: " + key+ " member:" + member + " result:"+ result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        // A null reply becomes 0. Otherwise the value is the new score: adding 2.5 to a member at
        // 1.0 returns 3.5, and a missing member starts at 0.
        return result==null?0:result;
    }

    /**
     * zrange
     */
    @Override
    public Set<String> zrange(String key, int start, int end) {
        // Members in ascending score order between the inclusive ranks start and end. 0 and -1
        // cover the whole set.
        Set<String> result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.zrange(key, start, end);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            StatLog.incProcessTime("jedis.zrange", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " zrange, key: " + key+" result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                StatLog.inc("jedis.slowget");
                log.warn(toString() + " zrange, cost " + cost + "  key: " + key+" result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    /**
     * zrank
     */
    @Override
    public Long zrank(String key, String member) {
        // Zero-based rank in ascending score order, or null when the member or key is absent. In a
        // set of five, the member with the lowest score has rank 0.
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.zrank(key, member);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            StatLog.incProcessTime("jedis.zrank", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " zrank, key: " + key+ " member:"+member+" result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                StatLog.inc("jedis.slowget");
                log.warn(toString() + " zrank, cost " + cost + "  key: " + key+ " member:"+member+" result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    /**
     * zrevrank
     */
    @Override
    public Long zrevrank(String key, String member) {
        // Rank counted from the highest score. In a set of five, the top member has rank 0 here
        // and 4 from zrank.
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.zrevrank(key, member);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            StatLog.incProcessTime("jedis.zrevrank", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " zrevrank, key: " + key+ " member:"+member+" result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                StatLog.inc("jedis.slowget");
                log.warn(toString() + " zrevrank, cost " + cost + "  key: " + key+ " member:"+member+" result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    /**
     * zrevrange
     */
    @Override
    public Set<String> zrevrange(String key, int start, int end) {
        // Members from the highest score down, between the inclusive ranks start and end.
        Set<String> result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.zrevrange(key, start, end);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            StatLog.incProcessTime("jedis.zrevrange", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " zrevrange, key: " + key+" result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                StatLog.inc("jedis.slowget");
                log.warn(toString() + " zrevrange, cost " + cost + "  key: " + key+" result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        // Because of this substitute, callers never get null from this method.
        // Collections.EMPTY_SET cannot be changed, so adding to the returned set throws
        // UnsupportedOperationException.
        if(result==null) result=Collections.EMPTY_SET;
        return result;
    }

    /**
     * zrevrangeWithScores
     */
    @Override
    public Set<Tuple> zrevrangeWithScores(String key, int start, int end) {
        // Each Tuple pairs a member with its score, highest score first. Unlike zrevrange, a null
        // reply is passed on as null.
        Set<Tuple> result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.zrevrangeWithScores(key, start, end);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            StatLog.incProcessTime("jedis.zrevrangeWithScores", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " zrevrangeWithScores, key: " + key+" result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                StatLog.inc("jedis.slowget");
                log.warn(toString() + " zrevrangeWithScores, cost " + cost + "  key: " + key+" result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    /**
     * zrangeWithScores
     */
    @Override
    public Set<Tuple> zrangeWithScores(String key, int start, int end) {
        // Members with their scores, lowest score first, between the inclusive ranks start and
        // end.
        Set<Tuple> result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.zrangeWithScores(key, start, end);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            StatLog.incProcessTime("jedis.zrangeWithScores", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " zrangeWithScores, key: " + key+" result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                StatLog.inc("jedis.slowget");
                log.warn(toString() + " zrangeWithScores, cost " + cost + "  key: " + key+" result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    /**
     * zcard
     */
    @Override
    public Long zcard(String key) {
        // Number of members in the sorted set, 0 for a missing key.
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.zcard(key);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            StatLog.incProcessTime("jedis.zcard", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " zcard, key: " + key+" result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                StatLog.inc("jedis.slowget");
                log.warn(toString() + " zcard, cost " + cost + "  key: " + key+" result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    /**
     * expire
     */
    @Override
    public Long expire(String key, int seconds) {
        // Sets a time to live in seconds and returns 1 when it was set, 0 when the key does not
        // exist. readOnly is not consulted.
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.expire(key, seconds);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            StatLog.incProcessTime("jedis.expire", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " expire, key: " + key+" result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                StatLog.inc("jedis.slowget");
                log.warn(toString() + " expire, cost " + cost + "  key: " + key+" result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }
    
    /**
     * hmset
     */
    @Override
    public Boolean hmset(byte[] key, Map<byte[], byte[]> keyValueMap) {
        // Writes every byte field/value pair in one HMSET and returns true on "OK". A read-only
        // port returns false.
        if(this.readOnly){
            return readOnlyDefaultBooleanValue;
        }
        
        String result =null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.hmset(key, keyValueMap);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            ClientBalancerStatLog.incProcessTime("jedis.hmset", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " hmset");
            }else if (cost >= REDIS_SLOW_TIME){
                ClientBalancerStatLog.inc("jedis.slowget");
                log.warn(toString() + "_" + j.ipAddress + " hmset, cost " + cost);
            }
        }catch(JedisException e){
            isBroken=true;
            // On failure the key, decoded with SafeEncoder, and the map size are logged through
            // ApiLogger. The rethrow then keeps the original exception as its cause, which the
            // other rethrowing methods leave out.
            ApiLogger.error("jedis exception,hmset key:"+SafeEncoder.encode(key)+", keValueMap size:"+keyValueMap.size());
            throw new JedisException(toString()+e.getMessage(), e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return "OK".equalsIgnoreCase(result);
    }
    
    /**
     * zscore
     */
    @Override
    public Double zscore(String key, String member) {
        // Score of the member as a Double, or null when the member or the key is absent.
        Double result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.zscore(key, member);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            StatLog.incProcessTime("jedis.zscore", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " zscore, key: " + key+ " member:"+member+" result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                StatLog.inc("jedis.slowget");
                log.warn(toString() + " zscore, cost " + cost + "  key: " + key+ " member:"+member+" result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    /**
     * zcount
     */
    @Override
    public Long zcount(String key, double min, double max) {
        // Counts members whose score is between min and max, both inclusive. With scores 1, 5 and
        // 9, zcount(k, 1, 5) returns 2.
        Long result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.zcount(key, min, max);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            StatLog.incProcessTime("jedis.zcount", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " zcount, key: " + key+" result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                StatLog.inc("jedis.slowget");
                log.warn(toString() + " zcount, cost " + cost + "  key: " + key+" result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public Set<String> zrangeByScore(String key, double min, double max) {
        // Members whose scores lie between min and max, both inclusive, lowest first.
        Set<String> result = null;
        boolean isBroken=false;
        Endpoint<Jedis> j = null;
        try{
            long beginTime=System.currentTimeMillis();
            j = conn.borrowEndpoint();
            result=j.resourceClient.zrangeByScore(key, min, max);
            
            long cost=System.currentTimeMillis()-beginTime;
            RedisLog.slowLog(toString(), cost);
            StatLog.incProcessTime("jedis.zrangeByScore", 1, cost);
            if (log.isDebugEnabled() && cost < REDIS_SLOW_TIME) {
                log.debug(toString() + " zrangeByScore, key: " + key+" result:" + result);
            }else if (cost >= REDIS_SLOW_TIME){
                StatLog.inc("jedis.slowget");
                log.warn(toString() + " zrangeByScore, cost " + cost + "  key: " + key+" result:" + result);
            }
        }catch(JedisException e){
            isBroken=true;
            throw new JedisException(toString()+e);
        }finally{
            if(!isBroken){
                conn.returnEndpoint(j);
                
            }else{
                conn.invalidateEndpoint(j);
            }
        }
        return result;
    }

    @Override
    public Pipeline pipelined(String key) {
        // The key argument is not used. Failures are logged and give null, and they are never
        // rethrown. The endpoint stays borrowed until the pipeline is synced or closed.
        Pipeline result = null;
        Endpoint<Jedis> jedis = null;
        try{
            // The endpoint is copied into a final local because a lambda can only capture
            // effectively final variables, and jedis is assigned again after being declared null.
            final Endpoint<Jedis> endpoint = jedis = conn.borrowEndpoint();
            // When it runs, the callback decides the connection's fate: a client marked broken is
            // invalidated, and anything else goes back to the pool. Nothing in this method returns
            // the endpoint itself.
            result=new PooledPipeline(jedis.resourceClient.getClient(), () -> {
                if (endpoint.resourceClient.getClient().isBroken()) {
                    conn.invalidateEndpoint(endpoint);
                } else {
                    conn.returnEndpoint(endpoint);
                }
            });

        }catch(Exception e){
            log.error(this+" pipelined error:",e);
            // Reached when borrowing or building the pipeline fails. The caller then gets null.
            conn.invalidateEndpoint(jedis);
        }
        return result;
    }

    @Override
    public boolean setnx(String key, String value) {
        // Writes only if the key is absent. readOnly is not consulted, and every exception,
        // JedisException included, is logged, invalidates the endpoint and yields false, so a
        // failure and an already existing key give the same answer.
        boolean result = false;
        Endpoint<Jedis> jedis = null;
        try{
            jedis=conn.borrowEndpoint();
            Long one=1L;
            // SETNX answers 1 for a write and 0 otherwise. Calling equals on 1L turns that into
            // true or false, and a null reply also gives false.
            result=one.equals(jedis.resourceClient.setnx(key, value));
            
            conn.returnEndpoint(jedis);
        }catch(Exception e){
            log.error(this+" setnx error:",e);
            conn.invalidateEndpoint(jedis);
        }
        return result;
    }

   
}
