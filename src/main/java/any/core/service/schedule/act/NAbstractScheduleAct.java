package any.core.service.schedule.act;

import any.core.service.common.NServiceResource;

/**
 * 스케줄 실행을 위한 추상클래스를 정의한다.
 *
 */
public interface NAbstractScheduleAct {
	/**
	 * 스케줄 실행 메소드를 추상적으로 구현한다.
	 * @param scheduleName 스케줄러 이름을 말한다.
	 * @param nsr NServiceResource 객체를 뜻한다.
	 * @throws Exception 예외가 발생하면 예외 클래스가 던져진다.
	 */
	void execute(String scheduleName, NServiceResource nsr) throws Exception;
}
