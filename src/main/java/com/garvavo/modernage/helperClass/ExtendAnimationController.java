package com.garvavo.modernage.helperClass;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.modernage.libgdx.model3DBattle.Objects;

/**
 * An animation controller of a battle model that tells its listener which model (and which unit
 * of it, info) an animation ended on.
 */
public class ExtendAnimationController extends AnimationController {

    public interface AnimationListener extends AnimationController.AnimationListener {

        void onEnd(AnimationDesc animation, Objects objects, InstancedInfo instancedInfo);

        void onLoop(AnimationDesc animation);

        /** Reached only from a plain AnimationController, which knows no model. */
        @Override
        default void onEnd(AnimationController.AnimationDesc animation) {
            onEnd(new AnimationDesc(animation), null, null);
        }

        @Override
        default void onLoop(AnimationController.AnimationDesc animation) {
            onLoop(new AnimationDesc(animation));
        }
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

    /** Plays the animation (loopCount times, -1 forever) at once; see wrap for the listener. */
    @Override
    public AnimationController.AnimationDesc setAnimation(String id, int loopCount, float speed,
                                                          AnimationController.AnimationListener listener) {
        return super.setAnimation(id, loopCount, speed, wrap(listener));
    }

    /** Blends into the animation over transitionTime; see wrap for the listener. */
    @Override
    public AnimationController.AnimationDesc animate(String id, int loopCount, float speed,
                                                     AnimationController.AnimationListener listener, float transitionTime) {
        return super.animate(id, loopCount, speed, wrap(listener), transitionTime);
    }

    /**
     * A listener of this class is told the model and unit the animation ran on; its end is told
     * once the update that ended it is over.
     */
    private AnimationController.AnimationListener wrap(final AnimationController.AnimationListener listener) {
        if (!(listener instanceof AnimationListener)) {
            return listener;
        }
        return new AnimationController.AnimationListener() {
            @Override
            public void onEnd(AnimationController.AnimationDesc animation) {
                // told after the update is over: the listener may stop or replace the animation
                final AnimationDesc ended = new AnimationDesc(animation);
                Gdx.app.postRunnable(() -> ((AnimationListener) listener).onEnd(ended, objects, info));
            }

            @Override
            public void onLoop(AnimationController.AnimationDesc animation) {
                ((AnimationListener) listener).onLoop(new AnimationDesc(animation));
            }
        };
    }
}
