/*
 * Lets views ask whether a programme id is subscribed.
 */
package cz.obrirel.tv.schedule;

public interface ISubscribed {

    boolean isSubscribed(long programmeId);
}
