// Stand-in for Traer animation's Smoother3D (not served by any registry):
// a small working replacement written from the sketch's calls only.
// The value eases toward the target, part of the way at each tick().
package traer.animation;

public class Smoother3D {

	float smoothness;
	float x, y, z;
	float targetX, targetY, targetZ;

	// smoothness in [0, 1): the higher, the slower the value follows the target
	public Smoother3D(float smoothness) {
		this.smoothness = smoothness;
	}

	// jumps there and aims there
	public void setValue(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		setTarget(x, y, z);
	}

	public void setTarget(float x, float y, float z) {
		targetX = x;
		targetY = y;
		targetZ = z;
	}

	public void tick() {
		x += (targetX - x) * (1 - smoothness);
		y += (targetY - y) * (1 - smoothness);
		z += (targetZ - z) * (1 - smoothness);
	}

	public float x() {
		return x;
	}

	public float y() {
		return y;
	}

	public float z() {
		return z;
	}
}
