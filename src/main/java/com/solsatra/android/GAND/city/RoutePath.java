package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Persistable;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.gllib.GLUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// RoutePath owns a serialized move-along-route segment within the city map.
// It accumulates points and interpolates motion along them.
public class RoutePath implements Persistable {
	int[][] points;
	int segmentIndex;
	private int segmentTicks;
	private int pointCount;
	private int segmentLength;
	private float speed;
	private RouteListener listener;
	private int triggerSegment;
	int resumeSegment;
	int segmentProgress;

	// RoutePath allocates the point buffer and starts with no trigger segment.
	public RoutePath() {
		listener = null;
		points = new int[64][2];
		triggerSegment = -1;
		resumeSegment = -1;
		segmentProgress = 0;
	}

	public RoutePath(RouteListener rl) {
		listener = null;
		points = new int[64][2];
		triggerSegment = -1;
		resumeSegment = -1;
		segmentProgress = 0;
		listener = rl;
		reset();
	}

	// setSegment() creates a single straight path between two endpoints.
	public final void setSegment(int x1, int y1, int x2, int y2, float newSpeed) {
		reset();
		addPoint(x1, y1);
		addPoint(x2, y2);
		speed = newSpeed;
		segmentIndex = 0;
		prepareSegment(segmentIndex);
		segmentProgress = 0;
	}

	public final void setListener(RouteListener listener) {
		this.listener = listener;
	}

	@Override
	// RoutePath.read() restores route points, progress, and trigger state.
	public final void read(DataInputStream stream) throws IOException {
		speed = stream.readFloat();
		pointCount = stream.readInt();
		// The buffer is sized exactly to the stored count; addPoint grows it again when needed.
		points = new int[pointCount][2];
		for (int n = 0; n < pointCount; ++n) {
			points[n][0] = (int) Log2.decodeInt(stream.readInt());
			points[n][1] = (int) Log2.decodeInt(stream.readInt());
		}
		segmentIndex = stream.readInt();
		segmentLength = stream.readInt();
		segmentTicks = stream.readInt();
		segmentProgress = stream.readInt();
		triggerSegment = stream.readInt();
		resumeSegment = stream.readInt();
	}

	@Override
	// RoutePath.write() stores route points, progress, and trigger state in order.
	public final void write(DataOutputStream stream) throws IOException {
		stream.writeFloat(speed);
		stream.writeInt(pointCount);
		for (int n = 0; n < pointCount; ++n) {
			stream.writeInt((int) Log2.encodeInt(points[n][0]));
			stream.writeInt((int) Log2.encodeInt(points[n][1]));
		}
		stream.writeInt(segmentIndex);
		stream.writeInt(segmentLength);
		stream.writeInt(segmentTicks);
		stream.writeInt(segmentProgress);
		stream.writeInt(triggerSegment);
		stream.writeInt(resumeSegment);
	}

	// RoutePath.update() advances along the route and reports the interpolated position.
	public final void update() {
		if (pointCount >= 2) {
			segmentProgress += FrameTimer.getFixedStep();
			while (segmentProgress >= segmentTicks) {
				// Stops on the last segment: progress is clamped to its end and onEnd fires,
				// possibly on every later update.
				if (segmentIndex + 1 >= this.pointCount - 1) {
					segmentProgress = segmentTicks;
					listener.onEnd();
					break;
				} else {
					int currentSegment = segmentIndex;
					segmentProgress -= segmentTicks;
					++segmentIndex;
					prepareSegment(segmentIndex);
					// onEventReached fires after leaving the trigger segment, not on entering it.
					if (currentSegment == triggerSegment) {
						listener.onEventReached();
					}
				}
			}
			int[] pointA = points[segmentIndex];
			int[] pointB = points[segmentIndex + 1];
			int deltaX = pointB[0] - pointA[0];
			int deltaY = pointB[1] - pointA[1];
			// Integer interpolation; delta 100, progress 250 of 1000 ticks gives 25.
			int x = pointA[0] + (deltaX * segmentProgress) / segmentTicks;
			int y = pointA[1] + (deltaY * segmentProgress) / segmentTicks;
			listener.onPosition(x, y);
		}
	}

	// RoutePath.addPoint() appends a waypoint, growing the array when needed.
	public final void addPoint(int x, int y) {
		// The buffer grows by 64 and keeps existing rows; pointCount marks the used part.
		if (pointCount >= points.length) {
			int[][] newPoints = new int[points.length + 64][2];
			Log2.log("Motor.ExpandRoutePointList() - Expanding Motor route point list to "
					+ newPoints.length + " items");
			for (int n = 0; n < points.length; ++n) {
				newPoints[n] = points[n];
			}
			points = newPoints;
		}
		points[pointCount][0] = x;
		points[pointCount][1] = y;
		++pointCount;
	}

	public final void setTriggerSegment(int triggerSegment) {
		this.triggerSegment = triggerSegment;
	}

	public final void setResumeSegment(int resumeSegment) {
		this.resumeSegment = resumeSegment;
	}

	// RoutePath.prepareSegment() computes the duration of a segment from its length and speed.
	void prepareSegment(int segmentIndex) {
		if (segmentIndex + 1 >= pointCount) {
			new StringBuilder("Motor.PrepareNewSegment() ERROR: points").append(segmentIndex).append(" and ")
					.append(segmentIndex + 1)
					.append(" are out of bounds for the current route (current route points:").append(pointCount)
					.append(")");
			Log2.halt();
		}
		int[] pointA = points[segmentIndex];
		int[] pointB = points[segmentIndex + 1];
		int deltaX = pointB[0] - pointA[0];
		int deltaY = pointB[1] - pointA[1];
		segmentLength = GLUtil.sqrt(deltaX * deltaX + deltaY * deltaY);
		// Ticks are length over speed times 1000; length 50 at speed 100 gives 500 ticks.
		segmentTicks = (int) ((segmentLength / speed) * 1000.0f);
		listener.onSegmentDirection(
				points[segmentIndex + 1][0] - points[segmentIndex][0],
				points[segmentIndex + 1][1] - points[segmentIndex][1]);
		// Clamped to at least 1 so update() never divides by zero on a zero-length segment.
		if (segmentTicks <= 0) {
			segmentTicks = 1;
		}
	}

	// RoutePath.setSpeed() rescales the current progress when the walk speed changes.
	public final void setSpeed(float newSpeed) {
		// Progress and ticks scale together, so the fraction of the segment covered is kept.
		float ratio = speed / newSpeed;
		speed = newSpeed;
		segmentProgress *= ratio;
		segmentTicks *= ratio;
		if (segmentTicks <= 0) {
			segmentTicks = 1;
		}
	}

	// RoutePath.reset() clears the path and removes any pending trigger.
	public final void reset() {
		pointCount = 0;
		triggerSegment = -1;
		resumeSegment = -1;
	}
}
