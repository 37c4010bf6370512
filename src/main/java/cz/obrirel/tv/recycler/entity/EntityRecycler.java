/*
 * Builds one named channel group from an EChannelType, whose id list picks channels out of a given
 * list and fixes their order. Each picked channel is tagged in its groups list with an Indexes
 * pair of this group's index and its position, and CompareChannel reads that tag back to order
 * them. The tag is written into the passed EChannel objects, so one channel can carry tags for
 * several groups.
 */
package cz.obrirel.tv.recycler.entity;

import androidx.annotation.NonNull;

import cz.obrirel.tv.net.entity.EChannel;
import cz.obrirel.tv.net.entity.EChannel.Indexes;
import cz.obrirel.tv.net.entity.EChannelType;
import cz.obrirel.tv.utils.ComparatorArray;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Skupina kanálů sestavená podle {@link EChannelType}.
 */
public class EntityRecycler {

    private static final String TAG = "___EntityRecycler";

    /**
     * Uses the type's name, URL name and index but no channels, so the group starts invisible.
     */
    public static EntityRecycler empty(@NonNull EChannelType ecType) {
        return new EntityRecycler(new ArrayList<>(), ecType);
    }

    public final String name;
    public final String urlName;
    public final int index;
    public final ComparatorArray<EChannel> channels;

    private boolean visible;

    public EntityRecycler(@NonNull List<EChannel> channels, @NonNull EChannelType ct) {
        name = ct.name;
        urlName = ct.urlName;
        index = ct.index;

        this.channels = new ComparatorArray<>(new CompareChannel(index), false);
        final List<Long> ids = ct.channels;
        // Walks the ids in order and takes the first channel with each id; unmatched ids are
        // skipped, unlisted channels are dropped and a repeated id adds its channel again. With
        // ids [7, 3], channel 7 gets Indexes(index, 0) and channel 3 gets Indexes(index, 1).
        for (int i = 0; i < ids.size(); i++) {
            for (EChannel ec : channels) {
                if (ec.id == ids.get(i)) {
                    // A group index of Integer.MIN_VALUE adds no tag, so its channels get no
                    // position here.
                    if (index != Integer.MIN_VALUE) ec.groups.add(new Indexes(index, i));
                    this.channels.add(ec);
                    break;
                }
            }
        }

        visible = !this.channels.isEmpty();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Visibility is not part of equality or the hash code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EntityRecycler)) return false;

        EntityRecycler that = (EntityRecycler) o;

        if (index != that.index) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (urlName != null ? !urlName.equals(that.urlName) : that.urlName != null) return false;
        return channels != null ? channels.equals(that.channels) : that.channels == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (urlName != null ? urlName.hashCode() : 0);
        result = 31 * result + index;
        result = 31 * result + (channels != null ? channels.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "EntityRecycler{" +
                "name='" + name + '\'' +
                ", urlName='" + urlName + '\'' +
                ", index=" + index +
                ", channels=" + channels +
                '}';
    }

    private static class CompareChannel implements Comparator<EChannel> {

        private final int index;

        public CompareChannel(int index) {
            this.index = index;
        }

        @Override
        public int compare(EChannel ec0, EChannel ec1) {
            final Indexes indexes0 = findIndex(ec0);
            final Indexes indexes1 = findIndex(ec1);

            final int i0 = indexes0 != null ? indexes0.second : Integer.MIN_VALUE;
            final int i1 = indexes1 != null ? indexes1.second : Integer.MIN_VALUE;

            return i0 < i1 ? -1 : i0 == i1 ? 0 : 1;
        }

        /**
         * Returns the first tag for this group, so a channel tagged twice keeps its earlier
         * position.
         */
        private Indexes findIndex(EChannel channel) {
            for (Indexes ids : channel.groups) {
                if (ids.first == index) {
                    return ids;
                }
            }
            return null;
        }
    }

}
