package com.alibaba.motu.watch.a;

import android.os.Looper;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Error that carries a snapshot of thread stacks. Each captured thread becomes one Throwable in
 * the cause chain, so a crash report prints every thread's stack.
 */
public class a
  extends Error
{
  private final Map<Thread, StackTraceElement[]> a_4;
  
  private a(a_2.a_3 paramThrowable, Map<Thread, StackTraceElement[]> paramMap)
  {
    super("Application Not Responding", paramThrowable);
    this.a_4 = paramMap;
  }
  
  /**
   * Captures only the main thread's stack. Returns null when there is no main thread or no stack.
   */
  public static Map<Thread, StackTraceElement[]> b()
  {
    Object localObject = Looper.getMainLooper().getThread();
    if (localObject == null) {
      return null;
    }
    HashMap<Thread, StackTraceElement[]> localHashMap = new HashMap<Thread, StackTraceElement[]>(1);
    StackTraceElement[] localStackTrace = ((Thread)localObject).getStackTrace();
    if (localStackTrace == null) {
      return null;
    }
    localHashMap.put((Thread)localObject, localStackTrace);
    return localHashMap;
  }
  
  public Map<Thread, StackTraceElement[]> a()
  {
    return this.a_4;
  }
  
  @Override
  public Throwable fillInStackTrace()
  {
    // Leaves its own trace empty, so the report shows only the captured threads' stacks.
    setStackTrace(new StackTraceElement[0]);
    return this;
  }
  
  public static a a(String paramString, boolean paramBoolean)
  {
    final Thread localThread1 = Looper.getMainLooper().getThread();
    // The main thread sorts last; other threads in reverse name order
    TreeMap<Thread, StackTraceElement[]> localTreeMap = new TreeMap<Thread, StackTraceElement[]>(new Comparator<Thread>()
    {
      public int compare(Thread paramThread1, Thread paramThread2)
      {
        if (paramThread1 == paramThread2) {
          return 0;
        }
        if (paramThread1 == localThread1) {
          return 1;
        }
        if (paramThread2 == localThread1) {
          return -1;
        }
        // Distinct threads with equal names compare as 0, so the map keeps just one of them.
        return paramThread2.getName().compareTo(paramThread1.getName());
      }
    });
    for (Map.Entry<Thread, StackTraceElement[]> localEntry : Thread.getAllStackTraces().entrySet())
    {
      // The main thread is always kept. Other threads need the name prefix, plus a non-empty stack
      // unless paramBoolean is set.
      if ((localEntry.getKey() == localThread1) || ((localEntry.getKey().getName().startsWith(paramString)) && ((paramBoolean) || (localEntry.getValue().length > 0)))) {
        localTreeMap.put(localEntry.getKey(), localEntry.getValue());
      }
    }
    a_2.a_3 localObject = null;
    // Each entry wraps the previous one as its cause, so the last-sorted thread (main) is
    // outermost. The others follow in ascending name order.
    for (Map.Entry<Thread, StackTraceElement[]> localEntry : localTreeMap.entrySet())
    {
      localObject = new a_2(localEntry.getKey().getName(), localEntry.getValue()).new a_3(localObject);
    }
    return new a(localObject, localTreeMap);
  }
  
  public static class a_2
  {
    private final String a_4;
    private final StackTraceElement[] a_5;
    
    private a_2(String paramString, StackTraceElement[] paramArrayOfStackTraceElement)
    {
      this.a_4 = paramString;
      this.a_5 = paramArrayOfStackTraceElement;
    }
    
    public class a_3
      extends Throwable
    {
      private a_3(a_3 paramThrowable)
      {
        super(a_2.this.a_4, paramThrowable);
      }
      
      @Override
      public Throwable fillInStackTrace()
      {
        setStackTrace(a_2.this.a_5);
        return this;
      }
    }
  }
}
