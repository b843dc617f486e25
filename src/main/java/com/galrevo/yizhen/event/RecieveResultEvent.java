/*
 * Carries one result value of any type to an event subscriber.
 */
package com.galrevo.yizhen.event;

public class RecieveResultEvent<T>
{
    private T t;

    public RecieveResultEvent(T t)
    {
        this.t = t;
    }

    public T getResult()
    {
        return t;
    }
}
