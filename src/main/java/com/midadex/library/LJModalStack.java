package com.midadex.library;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Stack;

/**
 * Per-thread stack of nested modal loops; only the top loop runs and the rest are paused beneath
 * it.
 */
class LJModalStack
{
	static void ModalLoopRun( long lCPtr )
	{
		PushInstance( new ModalLoopContinuous( lCPtr ) );
	}

	static void ModalLoopStop()
	{
		PopInstance( ModalLoopContinuous.class );
	}

	static void SinglePumpModeOn( long lCPtr )
	{
		PushInstance( new ModalLoopSinglePump( lCPtr ) );
	}

	static void SinglePumpModeOff()
	{
		PopInstance( ModalLoopSinglePump.class );
	}

	static void SinglePump()
	{
		if ( tlStack.get().empty() )
			return;
		tlStack.get().peek().SinglePump();
	}

	private static void PushInstance( ModalLoop instance )
	{
		// before pushing, pause current top loop
		if ( !tlStack.get().empty() )
			tlStack.get().peek().Pause();

		tlStack.get().push( instance );
		// For the continuous loop, Run blocks inside Looper.loop() until Stop interrupts it, so
		// PushInstance does not return until then.
		instance.Run();
	}

	private static <T extends ModalLoop>
	void PopInstance( Class<T> loopClass )
	{
		if ( tlStack.get().empty() )
			return;
		
		// Pops only when the top loop has the requested type; a mismatched stop is logged and
		// ignored so the stack stays consistent.
		if ( !tlStack.get().peek().getClass().equals( loopClass ) ) {
			Log.w( "NCH", "LJModalStack::PopInstance called on wrong class. Received: " + loopClass.getSimpleName() + " Required: " + tlStack.get().peek().getClass().getSimpleName() );
			return;
		}
		tlStack.get().pop().Stop();

		// after popping, resume current top loop
		if ( !tlStack.get().empty() )
			tlStack.get().peek().Resume();
	}

	static boolean IsOnTopOfStack( long lCPtr )
	{
		if ( tlStack.get().empty() )
			return false;	// it is no one
		return tlStack.get().peek().GetCPtr() == lCPtr;
	}

	private static abstract class ModalLoop
	{
		private long lCPtr = 0;

		ModalLoop( long _lCPtr )
		{ lCPtr = _lCPtr; }

		long GetCPtr()
		{ return lCPtr; }

		abstract void Run();
		abstract void Stop();
		abstract void Resume();
		abstract void Pause();
		abstract void SinglePump();
	};

	private static class ModalLoopContinuous extends ModalLoop
	{
		private LJDialogExcHandler handler = new LJDialogExcHandler();

		ModalLoopContinuous( long _lCPtr ) { super( _lCPtr ); }

		//Starts this ModalLoop. Does not return until interrupted by call to Stop() or exception thrown
		public void Run()
		{
			try {
				Looper.loop();
			} catch ( LJModalLoopInterruptException e ) {
			} catch ( Exception e ) {
				Log.d( "NCH", "LJModalStack::ModalLoopContinuous::Run Exception: " + e );
				// The loop has ended, so it leaves the stack as a stop would take it, and the loop
				// beneath runs on.
				tlStack.get().remove( this );
				if ( !tlStack.get().empty() )
					tlStack.get().peek().Resume();
			} finally {
				// Clears leftover messages so a stale interrupt cannot end the next loop on this
				// thread.
				handler.removeCallbacksAndMessages( null );
			}
		}

		//This method is thread safe. As it simply sends a message to the looper this loop is associated with and the looper method starts any associated runnables
		public void Stop()
		{
			Message exMessage = handler.obtainMessage();
			handler.sendMessage( exMessage );
		}

		public void Resume() {}
		public void Pause() {}
		public void SinglePump() {}
	};

	private static class ModalLoopSinglePump extends ModalLoop
	{
		private LJDialogExcIdleHandler idleHandler = new LJDialogExcIdleHandler();

		ModalLoopSinglePump( long _lCPtr ) { super( _lCPtr ); }

		public void Run()
		{
			Looper.myQueue().addIdleHandler( idleHandler );
		}

		public void Stop()
		{
			Looper.myQueue().removeIdleHandler( idleHandler );
			idleHandler.Clear();
		}

		public void Resume()
		{
			Run();
		}

		public void Pause()
		{
			Stop();
		}

		public void SinglePump()
		{
			try {
				// Queues an interrupt after 60 ms so Looper.loop() runs a short pump and then
				// returns via the exception.
				idleHandler.SendInterruptMessageDelayed( 60 );
				Looper.loop();
			} catch ( LJModalLoopInterruptException e ) {
			} finally {
				idleHandler.Clear();
			}
		}
	};

	/**
	 * ThreadLocal gives each looper thread its own stack, as the loops work on Looper.myQueue() of
	 * the calling thread.
	 */
	private static final ThreadLocal<Stack<ModalLoop>> tlStack = new ThreadLocal<Stack<ModalLoop>>() {
		@Override
		protected Stack<ModalLoop> initialValue() {
			return new Stack<ModalLoop>();
		}
	};
}
