/*
 * Builds an Error describing an application-not-responding state from snapshots of thread stacks.
 * The factory a(String, boolean) filters all live threads, sorts them with the main thread last,
 * and wraps each stack in a Throwable whose cause is the previous link. The Error's cause chain
 * therefore starts with the main thread and continues through the other kept threads in ascending
 * name order.
 */
package com.alibaba.motu.watch.a;

import android.os.Looper;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class a
  extends Error
{
  private final Map<Thread, StackTraceElement[]> threadStacks;
  
  private a(ThreadStack.StackThrowable cause, Map<Thread, StackTraceElement[]> threadStacks)
  {
    super("Application Not Responding", cause);
    this.threadStacks = threadStacks;
  }
  
  /**
   * Returns a one-entry map holding only the main thread's stack, or null when that thread or its
   * stack is null.
   */
  public static Map<Thread, StackTraceElement[]> b()
  {
    Thread mainThread = Looper.getMainLooper().getThread();
    if (mainThread == null) {
      return null;
    }
    HashMap<Thread, StackTraceElement[]> mainStacks = new HashMap<Thread, StackTraceElement[]>(1);
    StackTraceElement[] stackTrace = mainThread.getStackTrace();
    if (stackTrace == null) {
      return null;
    }
    mainStacks.put(mainThread, stackTrace);
    return mainStacks;
  }
  
  public Map<Thread, StackTraceElement[]> a()
  {
    return this.threadStacks;
  }
  
  @Override
  public Throwable fillInStackTrace()
  {
    // Leaves this Error's own stack empty, so a printed report starts with the captured thread
    // stacks.
    setStackTrace(new StackTraceElement[0]);
    return this;
  }
  
  public static a a(String namePrefix, boolean keepEmpty)
  {
    final Thread mainThread = Looper.getMainLooper().getThread();
    // The main thread sorts last; other threads in reverse name order
    TreeMap<Thread, StackTraceElement[]> sortedStacks = new TreeMap<Thread, StackTraceElement[]>(new Comparator<Thread>()
    {
      public int compare(Thread first, Thread second)
      {
        if (first == second) {
          return 0;
        }
        if (first == mainThread) {
          return 1;
        }
        if (second == mainThread) {
          return -1;
        }
        // Distinct threads with equal names compare as 0, so the map keeps only one of them.
        return second.getName().compareTo(first.getName());
      }
    });
    for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
    {
      // The main thread is always kept. Other threads need the name prefix, plus a non-empty stack
      // unless keepEmpty is set.
      if ((entry.getKey() == mainThread) || ((entry.getKey().getName().startsWith(namePrefix)) && ((keepEmpty) || (entry.getValue().length > 0)))) {
        sortedStacks.put(entry.getKey(), entry.getValue());
      }
    }
    ThreadStack.StackThrowable chain = null;
    // Each new link wraps the chain built so far. Threads sorted as b, a, main give the chain main
    // -> a -> b.
    for (Map.Entry<Thread, StackTraceElement[]> entry : sortedStacks.entrySet())
    {
      chain = new ThreadStack(entry.getKey().getName(), entry.getValue()).new StackThrowable(chain);
    }
    return new a(chain, sortedStacks);
  }
  
  public static class ThreadStack
  {
    private final String threadName;
    private final StackTraceElement[] stackTrace;
    
    private ThreadStack(String threadName, StackTraceElement[] stackTrace)
    {
      this.threadName = threadName;
      this.stackTrace = stackTrace;
    }
    
    public class StackThrowable
      extends Throwable
    {
      private StackThrowable(StackThrowable cause)
      {
        super(ThreadStack.this.threadName, cause);
      }
      
      @Override
      public Throwable fillInStackTrace()
      {
        // Throwable's constructor calls this method, so each link shows the captured thread's
        // stack rather than the stack of the code that created it.
        setStackTrace(ThreadStack.this.stackTrace);
        return this;
      }
    }
  }
}
