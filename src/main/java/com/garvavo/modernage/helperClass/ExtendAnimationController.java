package com.garvavo.modernage.helperClass;

import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.modernage.libgdx.model3DBattle.Objects;

/**
 * An animation controller of a battle model that tells its listener which model (and which unit
 * of it, info) an animation ended on.
 */
public class ExtendAnimationController extends AnimationController {

    public interface AnimationListener {

        void onEnd(AnimationDesc animation, Objects objects, InstancedInfo instancedInfo);

        void onLoop(AnimationDesc animation);
    }

    /** The state of an animation when the listener is called. */
    public static class AnimationDesc extends AnimationController.AnimationDesc {

        AnimationDesc(AnimationController.AnimationDesc desc) {
            animation = desc.animation;
            speed = desc.speed;
            time = desc.time;
            offset = desc.offset;
            duration = desc.duration;
            loopCount = desc.loopCount;
        }
    }

    private final Objects objects;
    /** The unit the animated model stands for. */
    public InstancedInfo info;

    public ExtendAnimationController(Objects objects, InstancedInfo info) {
        super(objects);
        this.objects = objects;
        this.info = info;
    }

    /** Plays the animation (loopCount times, -1 forever) and reports its end and loops. */
    public AnimationController.AnimationDesc animate(String id, int loopCount, float speed,
                                                     final AnimationListener listener, float transitionTime) {
        return animate(id, loopCount, speed, new AnimationController.AnimationListener() {
            @Override
            public void onEnd(AnimationController.AnimationDesc animation) {
                listener.onEnd(new AnimationDesc(animation), objects, info);
            }

            @Override
            public void onLoop(AnimationController.AnimationDesc animation) {
                listener.onLoop(new AnimationDesc(animation));
            }
        }, transitionTime);
    }
}
