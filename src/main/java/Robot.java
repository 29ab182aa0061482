/*
 * Animates and draws a walking figure built from boxes, one frame per drawMan call. Each call
 * advances the phase t and evaluates a Bezier curve through eight keyframe tables to get sixteen
 * joint angles. It then sets a camera on the shared MatrixStack: a curve-driven lookAt in mode 0,
 * or an orbit in modes 1 and 2. Next it draws a floor grid, then walks a push/translate/rotate/pop
 * chain that hands each body part's matrix to the box drawer. The phases t, ct and cam2rot live in
 * fields, so successive calls play the animation.
 */
import java.awt.Color;
import java.awt.Graphics;

public class Robot {
    
	/**
	 * Number of animated joint slots; it sizes every keyframe table and angles, and bounds the
	 * loop that fills angles.
	 */
	final int NumOfAngles=16;

	/**
	 * Degrees-to-radians factor. The fixed angles below are multiples of it.
	 */
	final double toRad = 0.017453229251994;
	/**
	 * t and ct are the figure and camera phases; drawMan keeps each in [0, 1] and carries them
	 * between calls.
	 */
	double t,ct, ct2,  angle; 
	/**
	 * Per-frame joint angles in radians, rebuilt from the keyframes at the start of each drawMan;
	 * slot 8 also sets the body height.
	 */
	double[] angles = new double[NumOfAngles];
	/**
	 * Mode-0 camera values in the order lookAt takes them: eye x, y, z, target x, y, z, then the Z
	 * tilt.
	 */
	double[] cameraAngles = new double[7];
	Bezier bezier = new Bezier();
	MatrixStack mMatrix = new MatrixStack();
	BoxDrawWrapper boxes;
	public Graphics gContext;
	/**
	 * Orbit phase for modes 1 and 2; it grows by 0.04 per call without wrapping and is only used
	 * through sin or as a Z rotation.
	 */
	private double cam2rot;

	public Robot( Graphics gCont) {
		gContext=gCont;
		boxes = new BoxDrawWrapper( gContext, 32);
	}

	public void lookAt(Point3d eye, Point3d target, double angleZ) {
		lookAt(eye.x, eye.y, eye.z, target.x, target.y, target.z, angleZ);
	}

	/**
	 * устанавливаем камеру в точку, а центральная точка кадра(которую смотрим)
	 * в другую
	 * 
	 * @param ex  - x координата камеры
	 * @param ey- y координата камеры
	 * @param ez- z координата камеры
	 * @param tx- x координата центра кадра
	 * @param ty- y координата центра кадра
	 * @param tz- z координата центра кадра
	 * @param angleZ - наклон вокруг оси Z
	 */
	public void lookAt(double ex, double ey, double ez, double tx, double ty, double tz, double angleZ) {
		// Example: eye (0, 0, 10) and target (0, 0, 0) give Lookdir (0, 0, -10) and len 10; both
		// asin terms are 0, so only the tilt, the two translations and the fixed turn take effect.
		Point3d Lookdir = new Point3d(tx - ex, ty - ey, tz - ez);
		// len is taken from the raw difference before normalize() runs, and is reused below as the
		// pull-back distance along Z.
		double len = Math.sqrt(Lookdir.x * Lookdir.x + Lookdir.y * Lookdir.y + Lookdir.z * Lookdir.z);
		Lookdir.normalize();
		Point3d rotate = new Point3d(0, 0, 0);
		// asin returns NaN outside [-1, 1], so these pitch and yaw values rely on Lookdir being
		// unit length by this point.
		rotate.x = Math.asin(Lookdir.y);
		rotate.y = Math.asin(Lookdir.x);
		// No roll is derived from the direction; any tilt comes only from angleZ.
		rotate.z = 0.0;
		// The current matrix is modified in this order; rotations and translations do not commute,
		// so reordering these calls changes the view.
		mMatrix.rotate(0.0, 0.0, angleZ);
		mMatrix.translate(-tx, -ty, -tz);
		mMatrix.translate(0.0, 0.0, len);
		mMatrix.rotate(rotate.x, rotate.y, rotate.z);
		mMatrix.rotate(-Math.PI / 2.0, 0.0, Math.PI / 2);
	}

	public void drawMan(int currentMethod) {
		/* clear image buffer */
		gContext.setColor(new Color(0, 0, 0));
		// Clears a fixed 600 by 300 area to black each frame, whatever the real drawing size.
		gContext.fillRect(0, 0, 600, 300);
		// Keyframe tables in degrees. frame20 swaps frame0's slots 3–4 with 6–7 and 9–10 with
		// 13–14, so the two halves of the cycle exchange those limb slots.
		double[] frame0 = new double[NumOfAngles];
		frame0[0] = 5.0;
        frame0[1] = 5.0;
        frame0[2] = -15.0;
        frame0[3] = 10.0;
        frame0[4] = 40.0;
        frame0[5] = -15.0;
        frame0[6] = -30.0;
        frame0[7] = 60.0;
        frame0[8] = -45.0;
        frame0[9] = -20.0;
        frame0[10] = -5.0;
        frame0[11] = 13.0;
        frame0[12] = -45.0;
        frame0[13] = 30.0;
        frame0[14] = -25.0;
        frame0[15] = 5.0;
		
        double[] frame5 = new double[NumOfAngles];
        frame5[0] = 1.0;
        frame5[1] = -2.5;
        frame5[2] = -2.5;
        frame5[3] = -5.0;
        frame5[4] = 3.0;
        frame5[5] = -1.5;
        frame5[6] = 5.0;
        frame5[7] = -10.0;
        frame5[8] = 2.5;
        frame5[9] = 0.0;
        frame5[10] =-20.0;
        frame5[11] =3.0;
        frame5[12] =2.5;
        frame5[13] =-15.0;
        frame5[14] =10.0;
        frame5[15] =2.0;

        double[] frame10 = new double[NumOfAngles];
        frame10[0] = 5.0;
        frame10[1] = 5.0;
        frame10[2] = -20.0;
        frame10[3] = -10.0;
        frame10[4] = 50.0;
        frame10[5] = -17.0;
        frame10[6] = -10.0;
        frame10[7] = 45.0;
        frame10[8] = -40.0;
        frame10[9] = 0.0;
        frame10[10] =-50.0;
        frame10[11] =20.0;
        frame10[12] =-40.0;
        frame10[13] =0.0;
        frame10[14] =-10.0;
        frame10[15] =10.0;

        double[] frame15 = new double[NumOfAngles];
        frame15[0] = -1.0;
        frame15[1] = 2.5;
        frame15[2] = 2.5;
        frame15[3] = -15.0;
        frame15[4] = 12.0;
        frame15[5] = 2.5;
        frame15[6] = 15.0;
        frame15[7] = -5.0;
        frame15[8] = -2.5;
        frame15[9] =10.0;
        frame15[10] =10.0;
        frame15[11] =-7.0;
        frame15[12] =-2.5;
        frame15[13] =-7.0;
        frame15[14] =2.5;
        frame15[15] =0.0;

        double[] frame20 = new double[NumOfAngles];
        frame20[0] = 5.0;
        frame20[1] = 5.0;
        frame20[2] = -15.0;
        frame20[3] = -30.0;
        frame20[4] = 60.0;
        frame20[5] = -15.0;
        frame20[6] = 10.0;
        frame20[7] = 40.0;
        frame20[8] = -45.0;
        frame20[9] = 30.0;
        frame20[10] =-25.0;
        frame20[11] =5.0;
        frame20[12] =-45.0;
        frame20[13] =-20.0;
        frame20[14] =-5.0;
        frame20[15] =10.0;

        double[] frame25 = new double[NumOfAngles];
        frame25[0] = 1.0;
        frame25[1] = -2.5;
        frame25[2] = -1.5;
        frame25[3] = 5.0;
        frame25[4] = -3.0;
        frame25[5] = -2.5;
        frame25[6] = -5.0;
        frame25[7] = 5.0;
        frame25[8] = 2.5;
        frame25[9] =-15.0;
        frame25[10] =10.0;
        frame25[11] =4.0;
        frame25[12] =2.5;
        frame25[13] =0;
        frame25[14] =-20.0;
        frame25[15] =5.0;

        double[] frame30 = new double[NumOfAngles];
        frame30[0] = 5.0;
        frame30[1] = 5.0;
        frame30[2] = -17.0;
        frame30[3] = -10.0;
        frame30[4] = 50.0;
        frame30[5] = -20.0;
        frame30[6] = -10.0;
        frame30[7] = 45.0;
        frame30[8] = -40.0;
        frame30[9] = 0.0;
        frame30[10] =-10.0;
        frame30[11] =10.0;
        frame30[12] =-40.0;
        frame30[13] =0;
        frame30[14] =-50.0;
        frame30[15] =20.0;

        double[] frame35 = new double[NumOfAngles];
        frame35[0] = -1.0;
        frame35[1] = 2.5;
        frame35[2] = 2.5;
        frame35[3] = 15.0;
        frame35[4] = -7.0;
        frame35[5] = 2.5;
        frame35[6] = -15.0;
        frame35[7] = 15.0;
        frame35[8] = -2.5;
        frame35[9] =-7.0;
        frame35[10] =2.5;
        frame35[11] =2.0;
        frame35[12] =-2.5;
        frame35[13] =10.0;
        frame35[14] =10.0;
        frame35[15] =-10.0;

		// Starting from 0, t reaches 0.99 after 33 calls, and the next step passes 1 and resets
		// it, so one figure cycle is about 34 frames.
		t += 0.03;
		double tBuf[] = new double[10];
		if (t > 1.0)
			t = 0.0;
		bezier.points = 5;

		// Each slot gets ten control values: the eight keyframes in order, then frame0 and frame5
		// again. Example: slot 4 uses 40, 3, 50, 12, 60, -3, 50, -7, 40, 3. tBuf is reused, so
		// getQ reads it before the next slot overwrites it.
		for (int i = 0; i < NumOfAngles; i++) {
			tBuf[0] = frame0[i];
			tBuf[1] = frame5[i];
			tBuf[2] = frame10[i];
			tBuf[3] = frame15[i];
			tBuf[4] = frame20[i];
			tBuf[5] = frame25[i];
			tBuf[6] = frame30[i];
			tBuf[7] = frame35[i];
			tBuf[8] = frame0[i];
			tBuf[9] = frame5[i];
			bezier.pointPtr = tBuf;
			angles[i] = bezier.getQ(t) * toRad;
		}
		// Each frame starts from identity, so camera transforms from earlier calls do not
		// accumulate.
		mMatrix.loadIdentety();

		double[] xC = new double[16];
		// Any currentMethod other than 0, 1 or 2 leaves the identity view.
		switch (currentMethod) {
		case 0: {
			// These arrays are columns, not axes: camera parameter i takes xc[i], yc[i], zc[i],
			// xt[i], then xc[i] and yc[i] again. Example: eye x runs through 100, 80, 0, -80, 100,
			// 80 and the tilt through 0, -1, 0, -1, 0, -1.
			double[] xc = { 100.0, -10.0, 100.0, 0.0, 0.0, 0.0, 0.0 };
			double[] yc = { 80.0, 10.0, 0.0, 0.0, -5.0, 0.0, -1.0 };
			double[] zc = { 0.0, 40.0, 200.0, 0.0, 0.0, 0.0, 0.0 };
			double[] xt = { -80.0, -40.0, 0.0, 0.0, -5.0, 0.0, -1.0 };
			// The camera phase steps 0.008 per call, so one camera cycle takes about 125 frames,
			// much slower than the figure's.
			ct += 0.008;
			if (ct > 1.0)
				ct = 0.0;
			bezier.points = 3;
			for (int i = 0; i < 7; i++) {
				xC[0] = xc[i];
				xC[1] = yc[i];
				xC[2] = zc[i];
				xC[3] = xt[i];
				xC[4] = xc[i];
				xC[5] = yc[i];
				bezier.pointPtr = xC;
				cameraAngles[i] = bezier.getQ(ct);
			}
			lookAt(cameraAngles[0], cameraAngles[1], cameraAngles[2], cameraAngles[3], cameraAngles[4],
					cameraAngles[5], cameraAngles[6]);

			break;
		}
		case 1:
		case 2: {
			// The orbit distance (sin + 2) * 84 ranges from 84 to 252. The X wobble stays within
			// ±0.313 rad, the Y tilt within [-0.9, 0.1], and the Z spin is cam2rot itself.
			mMatrix.translate(0, 4.0, (Math.sin(cam2rot) + 2) * (120 * 0.7));
			mMatrix.rotate(-Math.PI / 2, 0, Math.PI / 2);
			mMatrix.rotate(Math.sin(cam2rot * 0.3) * 0.313, 0, 0);
			mMatrix.rotate(0, Math.sin(cam2rot * 1.3) * 0.5 - 0.4, 0);
			mMatrix.rotate(0, 0, cam2rot);
			cam2rot += 0.04;
			break;
		}
		}
		// The camera matrix goes to the box drawer before anything is added; the push below saves
		// it as the base frame that the last pop restores.
		boxes.setEyeMatrix( mMatrix.getMatrix()); 
		// drawFloor draws its own batch (init, add, draw) before the figure's batch starts with
		// init.
		drawFloor();
		mMatrix.push();
		boxes.init();

		// body
		double bodyHeight = (angles[8] + 40 * toRad) / (20 * toRad);
		// The height is (slot-8 degrees + 40) / 20. For example, frame0's -45 gives -0.25 and
		// frame5's 2.5 gives 2.125.
		mMatrix.translate(0.0, 0.0, bodyHeight);

		// testic
		mMatrix.push();
		// Slot 0 turns the first block about Y. The move of 10 equals its third size, so the next
		// piece starts from that point.
		mMatrix.rotate(0, -angles[0], 0);
		boxes.add(mMatrix.getMatrix(), 1.2, 1.0, 10.0);
		mMatrix.translate(0.0, 0.0, 10.0);

		// cock
		mMatrix.push();
		// Slot 1 tilts a short piece; the pop below undoes both of its boxes, so later parts start
		// from the 10-unit point.
		mMatrix.rotate(0, -angles[1], 0);
		boxes.add(mMatrix.getMatrix(), 0.7, 0.7, 2.5);

		// cock joint

		mMatrix.translate(0.0, 0.0, 2.5);
		boxes.add(mMatrix.getMatrix(), 2.1, 2.1, 4.2);
		mMatrix.pop();

		// first BLOCK of RIGHT LEGS
		mMatrix.push();
		// Right leg: a fixed -90 degree turn about X, then the slot-2 swing, then a 1.3 offset
		// before the first box.
		mMatrix.rotate(-90 * toRad, 0.0, 0.0);
		mMatrix.rotate(angles[2], 0.0, 0.0);
		mMatrix.translate(0.0, 0.0, 1.3);
		boxes.add(mMatrix.getMatrix(), 0.9, 0.9, 3.3);

		// 2
		mMatrix.translate(0.0, 0.0, 3.7);
		// Subtracting angles[2] cancels the hip swing, so this segment's net X tilt is always -170
		// degrees.
		mMatrix.rotate(-80 * toRad - angles[2], 0.0, 0.0);
		// Slots 3 and 4 bend the second and third segments about Y, each placed after a move to
		// the end of the previous one (3.7, then 7.0).
		mMatrix.rotate(0, -angles[3], 0);
		boxes.add(mMatrix.getMatrix(), 0.9, 0.7, 6.8);

		// 3
		mMatrix.translate(0.0, 0.0, 7.0);
		mMatrix.rotate(0, -angles[4], 0);
		boxes.add(mMatrix.getMatrix(), 0.7, 0.6, 6);

		// CENTRE OF FIRST BLOCK
		mMatrix.translate(0.0, 0.0, 6.0);
		// Returns to the 10-unit point, so the left leg starts from the same place as the right.
		mMatrix.pop();

		// end of first block of right leg

		// first BLOCK of LEFT LEGS
		mMatrix.rotate(90 * toRad, 0.0, 0.0);
		// The left leg mirrors the right, with +90 instead of -90 and the slot-5 swing negated; it
		// has no push of its own.
		mMatrix.rotate(-angles[5], 0.0, 0.0);
		mMatrix.translate(0.0, 0.0, 1.3);
		boxes.add(mMatrix.getMatrix(), 0.9, 0.9, 3.3);

		// 2
		mMatrix.translate(0.0, 0.0, 3.7);
		// Adding angles[5] back cancels the swing, so this segment's net X tilt is +170 degrees,
		// the mirror of the right leg's -170.
		mMatrix.rotate(80 * toRad + angles[5], 0.0, 0.0);
		mMatrix.rotate(0, -angles[6], 0);
		boxes.add(mMatrix.getMatrix(), 0.9, 0.7, 6.8);

		// 3
		mMatrix.translate(0.0, 0.0, 7.0);
		mMatrix.rotate(0, -angles[7], 0);
		boxes.add(mMatrix.getMatrix(), 0.7, 0.6, 6);

		// CENTRE OF FIRST BLOCK
		mMatrix.translate(0.0, 0.0, 6.0);
		// The left leg has no matching push, so this pop goes back past the 10-unit block to the
		// body-height frame, where both arm chains start.
		mMatrix.pop();

		// end of first block of left leg
		// RIGHT ARM

		mMatrix.push();
		// Slot 8 raises the body and also tilts this shoulder box. The elbow rotation below
		// subtracts it again, leaving a net -180 degrees about X for the rest of the arm.
		mMatrix.rotate(angles[8] - 90 * toRad, 0.0, 0.0);
		mMatrix.translate(0.0, 0.0, 1);
		boxes.add(mMatrix.getMatrix(), 1, 1, 2.8);
		mMatrix.translate(0, 0, 3);
		mMatrix.rotate(-90 * toRad - angles[8], 0, 0);
		// Slots 9, 10 and 11 bend the remaining segments about Y, after moves of 3, 8 and 7 units.
		mMatrix.rotate(0, -angles[9], 0);
		boxes.add(mMatrix.getMatrix(), 0.9, 0.8, 7.8);
		mMatrix.translate(0, 0, 8);
		mMatrix.rotate(0, -angles[10], 0);
		boxes.add(mMatrix.getMatrix(), 0.8, 0.7, 6.6);
		mMatrix.translate(0, 0, 7);
		// The last piece gets an extra -90 degrees about Y and a 0.1 thickness, a flat plate at
		// the end of the chain.
		mMatrix.rotate(0, -angles[11] - 90 * toRad, 0);
		boxes.add(mMatrix.getMatrix(), 1, 0.1, 6.0);
		mMatrix.pop();

		// RIGHT ARM END

		// LEFT ARM

		mMatrix.rotate(-angles[12] + 90 * toRad, 0, 0);
		mMatrix.translate(0, 0, 1);
		boxes.add(mMatrix.getMatrix(), 1, 1, 2.8);
		mMatrix.translate(0, 0, 3);
		mMatrix.rotate(90 * toRad + angles[12], 0, 0);
		mMatrix.rotate(0, -angles[13], 0);
		boxes.add(mMatrix.getMatrix(), 0.9, 0.8, 7.8);
		mMatrix.translate(0, 0, 8);
		mMatrix.rotate(0, -angles[14], 0);
		boxes.add(mMatrix.getMatrix(), 0.8, 0.7, 6.6);
		mMatrix.translate(0, 0, 7);
		mMatrix.rotate(0, -angles[15] - 90 * toRad, 0);
		boxes.add(mMatrix.getMatrix(), 1, 0.1, 6.0);
		// This pop undoes the push made after setEyeMatrix, leaving the camera matrix current.
		mMatrix.pop();

		// LEFT ARM END

		/* draw everything here */
		boxes.draw( gContext );
	}

	public void drawFloor() {
		mMatrix.push();
		boxes.init();
		mMatrix.push();
		// Sixteen 8 by 8 by 1 tiles at z = -19, in four rows 16 apart with tiles 32 apart. The row
		// steps of -14, -10 and -14 tiles stagger the rows: x starts at -32, -48, -32, -48 for y =
		// -24, -8, 8, 24.
		mMatrix.translate(0, 0, -19);
		mMatrix.translate(-4 * 8.0, -3 * 8.0, 0);
		boxes.add(mMatrix.getMatrix(), 8.0, 8.0, 1.0);
		mMatrix.translate(4 * 8.0, 0, 0);
		boxes.add(mMatrix.getMatrix(), 8.0, 8.0, 1.0);
		mMatrix.translate(4 * 8.0, 0, 0);
		boxes.add(mMatrix.getMatrix(), 8.0, 8.0, 1.0);
		mMatrix.translate(4 * 8.0, 0, 0);
		boxes.add(mMatrix.getMatrix(), 8.0, 8.0, 1.0);
		mMatrix.translate(-14 * 8.0, 2 * 8.0, 0);
		boxes.add(mMatrix.getMatrix(), 8.0, 8.0, 1.0);
		mMatrix.translate(4 * 8.0, 0, 0);
		boxes.add(mMatrix.getMatrix(), 8.0, 8.0, 1.0);
		mMatrix.translate(4 * 8.0, 0, 0);
		boxes.add(mMatrix.getMatrix(), 8.0, 8.0, 1.0);
		mMatrix.translate(4 * 8.0, 0, 0);
		boxes.add(mMatrix.getMatrix(), 8.0, 8.0, 1.0);
		mMatrix.translate(-10 * 8.0, 2 * 8.0, 0);
		boxes.add(mMatrix.getMatrix(), 8.0, 8.0, 1.0);
		mMatrix.translate(4 * 8.0, 0, 0);
		boxes.add(mMatrix.getMatrix(), 8.0, 8.0, 1.0);
		mMatrix.translate(4 * 8.0, 0, 0);
		boxes.add(mMatrix.getMatrix(), 8.0, 8.0, 1.0);
		mMatrix.translate(4 * 8.0, 0, 0);
		boxes.add(mMatrix.getMatrix(), 8.0, 8.0, 1.0);
		mMatrix.translate(-14 * 8.0, 2 * 8.0, 0);
		boxes.add(mMatrix.getMatrix(), 8.0, 8.0, 1.0);
		mMatrix.translate(4 * 8.0, 0, 0);
		boxes.add(mMatrix.getMatrix(), 8.0, 8.0, 1.0);
		mMatrix.translate(4 * 8.0, 0, 0);
		boxes.add(mMatrix.getMatrix(), 8.0, 8.0, 1.0);
		mMatrix.translate(4 * 8.0, 0, 0);
		boxes.add(mMatrix.getMatrix(), 8.0, 8.0, 1.0);
		mMatrix.pop();
		boxes.draw( gContext );
	}
};
//end of Robot Class
