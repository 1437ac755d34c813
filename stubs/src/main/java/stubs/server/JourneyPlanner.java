/*
 * Stand-in for the app's backend servers: the journey planner behind the route answer. A
 * connection scan over the data set's timetable: walk to the stops near the origin, ride, change
 * (on foot between stops that stand close together), walk from a stop near the destination. It
 * finds the earliest arrival from a time and the latest departure that still arrives by a time.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubs.server.TransitData.Stop;
import stubs.server.TransitData.Trip;

final class JourneyPlanner {

    /** Farthest walk to or from a stop, and the farthest walk that a whole journey may be. */
    static final double WALK_RADIUS = 1500;
    /** Farthest walk between two stops when changing. */
    static final double CHANGE_RADIUS = 400;
    /** Minutes to change from one vehicle to another at the same stop. */
    static final int CHANGE_MINUTES = 1;
    private static final int NONE = Integer.MIN_VALUE / 4;
    private static final int NEVER = Integer.MAX_VALUE / 4;

    /** One part of a journey: a walk (trip == null) or a ride from trip stop `from` to `to`. */
    static final class Leg {
        Trip trip;
        int from, to;
        /** For walks: the stops at either end, null for the origin or the destination. */
        Stop fromStop, toStop;
        int distance;
        int dep, arr;
        /** While searching: the leg before this one (earliest arrival) or after it (latest departure). */
        Leg link;
        /** While searching: the rides in this leg and the legs linked from it. */
        int rides;

        boolean isWalk() {
            return trip == null;
        }
    }

    static final class Journey {
        final List<Leg> legs = new ArrayList<>();

        int dep() {
            return legs.get(0).dep;
        }

        int arr() {
            return legs.get(legs.size() - 1).arr;
        }

        int rides() {
            int count = 0;
            for (Leg leg : legs) {
                if (!leg.isWalk()) {
                    count++;
                }
            }
            return count;
        }

        boolean sameAs(Journey other) {
            return dep() == other.dep() && arr() == other.arr() && legs.size() == other.legs.size();
        }
    }

    /** A hop of a trip between two consecutive stops. */
    private static final class Hop {
        Trip trip;
        int tripIndex, at;
    }

    private final List<Stop> stops;
    private final List<Trip> trips;
    private final Hop[] byDeparture, byArrival;
    private final double oLat, oLon, dLat, dLon;

    /**
     * @param trips the trips that may be used, times in minutes from the day searched
     */
    JourneyPlanner(List<Stop> stops, List<Trip> trips, double oLat, double oLon, double dLat, double dLon) {
        this.stops = stops;
        this.trips = trips;
        this.oLat = oLat;
        this.oLon = oLon;
        this.dLat = dLat;
        this.dLon = dLon;
        List<Hop> hops = new ArrayList<>();
        for (int t = 0; t < trips.size(); t++) {
            Trip trip = trips.get(t);
            for (int i = 0; i + 1 < trip.stops.length; i++) {
                Hop h = new Hop();
                h.trip = trip;
                h.tripIndex = t;
                h.at = i;
                hops.add(h);
            }
        }
        byDeparture = hops.toArray(new Hop[0]);
        Arrays.sort(byDeparture, Comparator.comparingInt(h -> h.trip.times[h.at]));
        byArrival = hops.toArray(new Hop[0]);
        Arrays.sort(byArrival, Comparator.comparingInt((Hop h) -> h.trip.times[h.at + 1]).reversed());
    }

    /** The whole journey on foot, or null if it is farther than a walk. */
    Journey walkOnly(int time, boolean arriveBy) {
        double distance = TransitData.distance(oLat, oLon, dLat, dLon);
        if (distance > WALK_RADIUS) {
            return null;
        }
        Leg walk = walk(null, null, distance, null);
        int minutes = TransitData.walkMinutes(distance);
        walk.dep = arriveBy ? time - minutes : time;
        walk.arr = walk.dep + minutes;
        Journey journey = new Journey();
        journey.legs.add(walk);
        return journey;
    }

    /** The journey (with at least one ride) that arrives first, leaving the origin at or after time. */
    Journey earliestArrival(int time) {
        int stopCount = stops.size();
        // Each stop is reached on foot from the origin, or by riding (and maybe a change on foot);
        // the latter leg links back to the leg before it.
        int[] walkArrival = new int[stopCount], rideArrival = new int[stopCount];
        Leg[] walkFromOrigin = new Leg[stopCount], rideTo = new Leg[stopCount];
        Arrays.fill(walkArrival, NEVER);
        Arrays.fill(rideArrival, NEVER);
        for (Stop s : stops) {
            double d = TransitData.distance(oLat, oLon, s.lat, s.lon);
            if (d <= WALK_RADIUS) {
                walkArrival[s.index] = time + TransitData.walkMinutes(d);
                walkFromOrigin[s.index] = walk(null, s, d, null);
            }
        }
        int[] boardedAt = new int[trips.size()];
        Leg[] boardedAfter = new Leg[trips.size()];
        for (Hop h : byDeparture) {
            int dep = h.trip.times[h.at];
            if (dep < time) {
                continue;
            }
            Stop s = h.trip.stops[h.at];
            Leg before = null;
            if (walkArrival[s.index] <= dep) {
                before = walkFromOrigin[s.index];
            } else if (rideTo[s.index] != null && rideArrival[s.index] + (rideTo[s.index].isWalk() ? 0 : CHANGE_MINUTES) <= dep) {
                before = rideTo[s.index];
            }
            // Boards where it can; a later stop of the same trip, if that saves a ride.
            if (before != null && (boardedAfter[h.tripIndex] == null || before.rides < boardedAfter[h.tripIndex].rides)) {
                boardedAfter[h.tripIndex] = before;
                boardedAt[h.tripIndex] = h.at;
            }
            if (boardedAfter[h.tripIndex] == null) {
                continue;
            }
            Stop to = h.trip.stops[h.at + 1];
            int arr = h.trip.times[h.at + 1];
            Leg ride = ride(h.trip, boardedAt[h.tripIndex], h.at + 1, boardedAfter[h.tripIndex]);
            if (arr < rideArrival[to.index] || (arr == rideArrival[to.index] && ride.rides < rideTo[to.index].rides)) {
                rideArrival[to.index] = arr;
                rideTo[to.index] = ride;
                for (Stop other : stops) {
                    double d = TransitData.distance(to.lat, to.lon, other.lat, other.lon);
                    int t = arr + TransitData.walkMinutes(d);
                    if (other != to && d <= CHANGE_RADIUS
                            && (t < rideArrival[other.index] || (t == rideArrival[other.index] && ride.rides < rideTo[other.index].rides))) {
                        rideArrival[other.index] = t;
                        rideTo[other.index] = walk(to, other, d, rideTo[to.index]);
                    }
                }
            }
        }
        Stop last = null;
        int best = NEVER;
        for (Stop s : stops) {
            double d = TransitData.distance(s.lat, s.lon, dLat, dLon);
            int arr = rideArrival[s.index] + TransitData.walkMinutes(d);
            if (rideTo[s.index] != null && d <= WALK_RADIUS && (arr < best || (arr == best && rideTo[s.index].rides < rideTo[last.index].rides))) {
                best = rideArrival[s.index] + TransitData.walkMinutes(d);
                last = s;
            }
        }
        if (last == null) {
            return null;
        }
        Journey journey = new Journey();
        journey.legs.add(walk(last, null, TransitData.distance(last.lat, last.lon, dLat, dLon), null));
        for (Leg leg = rideTo[last.index]; leg != null; leg = leg.link) {
            journey.legs.add(0, leg);
        }
        return timed(journey);
    }

    /** The journey (with at least one ride) that leaves the origin last and still arrives by time. */
    Journey latestDeparture(int time) {
        int stopCount = stops.size();
        // Mirrors earliestArrival: each stop is left on foot to the destination, or by riding
        // (maybe after a change on foot); the latter leg links on to the leg after it.
        int[] walkDeparture = new int[stopCount], rideDeparture = new int[stopCount];
        Leg[] walkToDestination = new Leg[stopCount], rideFrom = new Leg[stopCount];
        Arrays.fill(walkDeparture, NONE);
        Arrays.fill(rideDeparture, NONE);
        for (Stop s : stops) {
            double d = TransitData.distance(s.lat, s.lon, dLat, dLon);
            if (d <= WALK_RADIUS) {
                walkDeparture[s.index] = time - TransitData.walkMinutes(d);
                walkToDestination[s.index] = walk(s, null, d, null);
            }
        }
        int[] alightAt = new int[trips.size()];
        Leg[] alightedBefore = new Leg[trips.size()];
        for (Hop h : byArrival) {
            int arr = h.trip.times[h.at + 1];
            if (arr > time) {
                continue;
            }
            Stop s = h.trip.stops[h.at + 1];
            Leg after = null;
            if (walkDeparture[s.index] >= arr) {
                after = walkToDestination[s.index];
            } else if (rideFrom[s.index] != null && rideDeparture[s.index] - (rideFrom[s.index].isWalk() ? 0 : CHANGE_MINUTES) >= arr) {
                after = rideFrom[s.index];
            }
            // Alights where it can; an earlier stop of the same trip, if that saves a ride.
            if (after != null && (alightedBefore[h.tripIndex] == null || after.rides < alightedBefore[h.tripIndex].rides)) {
                alightedBefore[h.tripIndex] = after;
                alightAt[h.tripIndex] = h.at + 1;
            }
            if (alightedBefore[h.tripIndex] == null) {
                continue;
            }
            Stop from = h.trip.stops[h.at];
            int dep = h.trip.times[h.at];
            Leg ride = ride(h.trip, h.at, alightAt[h.tripIndex], alightedBefore[h.tripIndex]);
            if (dep > rideDeparture[from.index] || (dep == rideDeparture[from.index] && ride.rides < rideFrom[from.index].rides)) {
                rideDeparture[from.index] = dep;
                rideFrom[from.index] = ride;
                for (Stop other : stops) {
                    double d = TransitData.distance(other.lat, other.lon, from.lat, from.lon);
                    int t = dep - TransitData.walkMinutes(d);
                    if (other != from && d <= CHANGE_RADIUS
                            && (t > rideDeparture[other.index] || (t == rideDeparture[other.index] && ride.rides < rideFrom[other.index].rides))) {
                        rideDeparture[other.index] = t;
                        rideFrom[other.index] = walk(other, from, d, rideFrom[from.index]);
                    }
                }
            }
        }
        Stop first = null;
        int best = NONE;
        for (Stop s : stops) {
            double d = TransitData.distance(oLat, oLon, s.lat, s.lon);
            int dep = rideDeparture[s.index] - TransitData.walkMinutes(d);
            if (rideFrom[s.index] != null && d <= WALK_RADIUS && (dep > best || (dep == best && rideFrom[s.index].rides < rideFrom[first.index].rides))) {
                best = rideDeparture[s.index] - TransitData.walkMinutes(d);
                first = s;
            }
        }
        if (first == null) {
            return null;
        }
        Journey journey = new Journey();
        journey.legs.add(walk(null, first, TransitData.distance(oLat, oLon, first.lat, first.lon), null));
        for (Leg leg = rideFrom[first.index]; leg != null; leg = leg.link) {
            journey.legs.add(leg);
        }
        return timed(journey);
    }

    /**
     * Up to `count` journeys in the searched direction (leaving from `time`, or arriving by it
     * when arriveBy), and `others` on the other side of them, sorted by departure; the walk
     * alone is one of them when the way is short enough.
     */
    List<Journey> search(int time, boolean arriveBy, int count, int others) {
        List<Journey> found = new ArrayList<>();
        int next = time;
        for (int k = 0; k < count; k++) {
            Journey j = best(next, arriveBy);
            if (j == null) {
                break;
            }
            add(found, j);
            next = arriveBy ? j.arr() - 1 : j.dep() + 1;
        }
        for (int k = 0; k < others; k++) {
            int from = found.isEmpty() ? time : Integer.MIN_VALUE, by = found.isEmpty() ? time : Integer.MAX_VALUE;
            for (Journey f : found) {
                from = Math.max(from, f.dep() + 1);
                by = Math.min(by, f.arr() - 1);
            }
            Journey j = best(arriveBy ? from : by, !arriveBy);
            if (j == null || !add(found, j)) {
                break;
            }
        }
        Journey walk = walkOnly(time, arriveBy);
        if (walk != null) {
            // A ride that is slower than walking the whole way is no journey.
            for (int i = found.size() - 1; i >= 0; i--) {
                if (found.get(i).arr() - found.get(i).dep() >= walk.arr() - walk.dep()) {
                    found.remove(i);
                }
            }
            found.add(walk);
        }
        Collections.sort(found, Comparator.comparingInt(Journey::dep).thenComparingInt(Journey::arr));
        return found;
    }

    /**
     * The journey leaving first at or after time (arriving last by time when arriveBy), made to
     * leave as late and arrive as early as the timetable allows.
     */
    private Journey best(int time, boolean arriveBy) {
        if (arriveBy) {
            Journey journey = latestDeparture(time);
            Journey sooner = journey == null ? null : earliestArrival(journey.dep());
            return sooner != null && sooner.arr() <= journey.arr() ? sooner : journey;
        }
        Journey journey = earliestArrival(time);
        Journey later = journey == null ? null : latestDeparture(journey.arr());
        return later != null && later.dep() >= journey.dep() ? later : journey;
    }

    private static boolean add(List<Journey> found, Journey journey) {
        for (Journey f : found) {
            if (f.sameAs(journey)) {
                return false;
            }
        }
        found.add(journey);
        return true;
    }

    private static Leg walk(Stop from, Stop to, double metres, Leg link) {
        Leg leg = new Leg();
        leg.link = link;
        leg.rides = link == null ? 0 : link.rides;
        leg.fromStop = from;
        leg.toStop = to;
        leg.distance = (int) Math.round(metres);
        return leg;
    }

    private static Leg ride(Trip trip, int from, int to, Leg link) {
        Leg leg = new Leg();
        leg.link = link;
        leg.rides = link == null ? 1 : link.rides + 1;
        leg.trip = trip;
        leg.from = from;
        leg.to = to;
        leg.dep = trip.times[from];
        leg.arr = trip.times[to];
        return leg;
    }

    /**
     * Gives each walk its times: the walk from the origin ends as the first ride leaves, the
     * others start as the leg before them ends. Two walks in a row become one. Legs are copied,
     * as the searches share them.
     */
    private static Journey timed(Journey journey) {
        List<Leg> legs = new ArrayList<>();
        for (Leg src : journey.legs) {
            Leg prev = legs.isEmpty() ? null : legs.get(legs.size() - 1);
            if (prev != null && prev.isWalk() && src.isWalk()) {
                prev.toStop = src.toStop;
                prev.distance += src.distance;
                continue;
            }
            Leg leg = new Leg();
            leg.trip = src.trip;
            leg.from = src.from;
            leg.to = src.to;
            leg.fromStop = src.fromStop;
            leg.toStop = src.toStop;
            leg.distance = src.distance;
            leg.dep = src.dep;
            leg.arr = src.arr;
            legs.add(leg);
        }
        Journey out = new Journey();
        for (int i = 0; i < legs.size(); i++) {
            Leg leg = legs.get(i);
            if (leg.isWalk()) {
                int minutes = TransitData.walkMinutes(leg.distance);
                if (i == 0) {
                    leg.arr = legs.get(1).dep;
                    leg.dep = leg.arr - minutes;
                } else {
                    leg.dep = legs.get(i - 1).arr;
                    leg.arr = leg.dep + minutes;
                }
            }
            out.legs.add(leg);
        }
        return out;
    }
}
