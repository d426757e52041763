/*
 * Turns Android touch input into calls to native input methods: onTouchEvent decodes each
 * MotionEvent by its masked action and forwards pointer ids with x and y positions. Moves report
 * every active pointer. The first and last finger of a gesture go to InputEventDown and
 * InputEventUp, and extra fingers in between go to InputEventPtrDown and InputEventPtrUp. The view
 * keeps no touch state of its own; pointer ids from the event let the native side tell fingers
 * apart across calls. These calls arrive on the UI thread, not on the GLSurfaceView rendering
 * thread that runs the renderer.
 */
package com.seldavex.Konstruct;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

// Views
public class KonstructView extends GLSurfaceView
{
	//--------------------------------------------------------------------------------------
	//                             
	// Constructors                
	//                             
	//--------------------------------------------------------------------------------------
	public KonstructView                                                                               (
		Activity         _owner                                                                      )
	{
		// GLSurfaceView needs a Context, and the owning activity serves as one.
		super( _owner )                                                                                ;
		m_owner = _owner                                                                               ;
	}

	//--------------------------------------------------------------------------------------
	//                             
	// Event Handlings             
	//                             
	//--------------------------------------------------------------------------------------
	@Override
	public boolean onTouchEvent                                                                        (
		MotionEvent      _event                                                                      )
	{
		// Forward touch events to the native side
		int s_pointerID   = _event.getActionMasked()                                                   ;
		// The masked action picks the case below, and the action index tells which pointer went
		// down or up; it matters for POINTER_DOWN and POINTER_UP and is 0 for DOWN and UP.
		int s_pointerIdx  = _event.getActionIndex()                                                    ;

		switch                                                                                         (
		s_pointerID                                                                                    )
		{
			// Determines "Drag"
			case MotionEvent.ACTION_MOVE :
			{
				// A move event carries every pointer currently down, so each is reported with its
				// current position; two fingers with ids 0 and 1 make two InputEventMove calls.
				// Historical samples batched in the event are not forwarded.
				for                                                                                    (
				int idx = 0                                                                            ;
				idx     < _event.getPointerCount()                                                     ;
				++idx                                                                                  )
				{
					int i_id = _event.getPointerId( idx )                                              ;
					InputEventMove                                                                     (
						i_id                                                                           ,
						_event.getX( idx )                                                             ,
						_event.getY( idx )                                                             ) ;
				}
			}
			break                                                                                      ;

			// Determines "Single Touch"
			case MotionEvent.ACTION_DOWN : // Single touch / Gesture begin
			{
				// On ACTION_DOWN the action index is 0, so index 0 in getX and getY is the same
				// pointer whose id is sent; s_pointerID is reused for that id once the case is
				// chosen.
				s_pointerID = _event.getPointerId( s_pointerIdx )                                      ;
				InputEventDown                                                                         (
					s_pointerID                                                                        ,
					_event.getX( 0 )                                                                   , 
					_event.getY( 0 )                                                                   ) ;
			}
			break                                                                                      ;

			// Determines "Multi Touch"
			case MotionEvent.ACTION_POINTER_DOWN :
			{
				// The new finger sits at the action index, not at 0: with one finger already down,
				// a second one arriving gives action index 1, and its own id and position are
				// sent.
				s_pointerID = _event.getPointerId( s_pointerIdx )                                      ;
				InputEventPtrDown                                                                      (
					s_pointerID                                                                        ,
					_event.getX( s_pointerIdx )                                                        ,
					_event.getY( s_pointerIdx )                                                        ) ;
			}
			break                                                                                      ;
			case MotionEvent.ACTION_POINTER_UP :
			{
				// Same lookup as POINTER_DOWN; the lifted pointer is still in the event, so its id
				// and last position can be read at the action index.
				s_pointerID = _event.getPointerId( s_pointerIdx )                                      ;
				InputEventPtrUp                                                                        (
					s_pointerID                                                                        ,
					_event.getX( s_pointerIdx )                                                        ,
					_event.getY( s_pointerIdx )                                                        ) ;
			}
			break                                                                                      ;

			// ACTION_UP comes when the last pointer leaves, so the event holds only that pointer
			// and index 0 equals the action index.
			case MotionEvent.ACTION_UP : // Gesture end
			{
				s_pointerID = _event.getPointerId( s_pointerIdx )                                      ;
				InputEventUp                                                                           (
					s_pointerID                                                                        ,
					_event.getX( 0 )                                                                   , 
					_event.getY( 0 )                                                                   ) ;
			}
			break                                                                                      ;
		}
		// Every event is consumed, including actions with no case such as ACTION_CANCEL, which
		// reach no native method; returning true keeps the rest of the gesture coming to this
		// view.
		return( true )                                                                                 ;
	}

	public  native void AttachCore                                                                     ( ) ;
	/**
	 * Each input method takes the pointer id plus x and y in view-relative pixels as MotionEvent
	 * reports them, not in canvas units.
	 */
	public  native void InputEventMove                                                                 (
		int              _pointerID                                                                    ,
		float            _x                                                                            , 
		float            _y                                                                          ) ;
	public  native void InputEventDown                                                                 (
		int              _pointerID                                                                    ,
		float            _x                                                                            , 
		float            _y                                                                          ) ;
	public  native void InputEventPtrDown                                                              (
		int              _pointerID                                                                    ,
		float            _x                                                                            , 
		float            _y                                                                          ) ;
	public  native void InputEventPtrUp                                                                (
		int              _pointerID                                                                    ,
		float            _x                                                                            , 
		float            _y                                                                          ) ;
	public  native void InputEventUp                                                                   (
		int              _pointerID                                                                    ,
		float            _x                                                                            , 
		float            _y                                                                          ) ;
	protected Activity m_owner                                                                         ;
}
