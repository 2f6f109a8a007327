/*
 * Serves as one AnimatorListener whose reaction is chosen by the kind fixed at construction. Kind
 * 0 does nothing on any callback. Kind 1 only acts on repeat, copying the target's repeatDelay as
 * the start delay, so its target must be a CirclePulsator. Any other kind only acts on end,
 * applying the target's FilterItemClickListener state, so its target must be that type. Start and
 * cancel do nothing for every kind.
 */
package com.mobile.eris.custom;

import android.animation.Animator;
import android.view.ViewGroup;

public final class AnimatorDispatcher implements Animator.AnimatorListener {

	public final int kind;
	public final ViewGroup target;

	public AnimatorDispatcher(ViewGroup target, int kind) {

		this.kind = kind;

		this.target = target;
	}

	@Override
	public final void onAnimationRepeat(Animator animation) {

		switch (kind) {
            case 0: {

                ignoreAnimatorEvent1(animation);

                return;
            }

                case 1: {

                // The cast throws ClassCastException if a kind-1 dispatcher was built with a
                // target of another type.
                animation.setStartDelay(((CirclePulsator)target).repeatDelay);

                return;
            }
			default: {

				ignoreAnimatorEvent2(animation);

			}
        }
	}

	private final void ignoreAnimatorEvent1(Animator animation) {
	}

	private final void ignoreAnimatorEvent2(Animator animation) {
	}

	@Override
	public final void onAnimationEnd(Animator animation) {

		ViewGroup target = this.target;

		switch (kind) {
            case 0: {

                ignoreAnimatorEvent3(animation);

                return;
            }

                case 1: {

                ignoreAnimatorEvent4(animation);

                return;
            }
			default: {

				// Reads the state held by the target and passes both its own target and the state
				// to the static applyState.
				FilterItemState state = ((FilterItemClickListener)target).state;

				FilterItemClickListener.applyState(state.target, state);
			}
        }
	}

	private final void ignoreAnimatorEvent3(Animator animation) {
	}

	private final void ignoreAnimatorEvent4(Animator animation) {
	}

	@Override
	public final void onAnimationCancel(Animator animation) {

		switch (kind) {
			case 0: {

				ignoreAnimatorEvent5(animation);

				return;
			}
			default: {

                ignoreAnimatorEvent6(animation);

            }
		}
	}

	private final void ignoreAnimatorEvent5(Animator animation) {
	}

	private final void ignoreAnimatorEvent6(Animator animation) {
	}

	@Override
	public final void onAnimationStart(Animator animation) {

		switch (kind) {

			case 0: {

				ignoreAnimatorEvent7(animation);

				return;
			}
			default: {

			}
		}
	}

	private final void ignoreAnimatorEvent7(Animator animation) {
	}
}
